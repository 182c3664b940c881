/*
 * Backs the settings screen: it creates the settings fragment, serves that fragment's LiveData
 * requests, and reacts to its switches and clicks. Biometric login and push permission changes go
 * to the server as Retrofit calls run with enqueue. Each call carries the FCM token from prefs and
 * a signature over that token plus the API secret. Results return through updateLiveData or are
 * written to prefs. initPresenter must run before any click, progress or network result arrives,
 * because those paths cast or call the fragment field it assigns. updateLiveData is shared by the
 * device info fetch and the biometric update, so one observer receives the results of both.
 */
package com.garnotra.ec.pluseoliveyoung.app.main.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.BaseAct;

import analytics.AnalyticsMultiplexer;

import app.ui.base.BaseDataViewModel;
import app.ui.base.BaseFragment;
import app.ui.base.BaseFragmentActivity;

import api.ApiConfig;

import model.ItemState;
import model.SettingsViewModelData;
import model.StatusResponse;
import model.UserData;

import dialog.PromptDialog;

import core.AppCore;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import util.AppLog;
import util.DebugLog;
import util.Prefs;
import util.ViewModelHub;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;

class SettingViewModel extends BaseDataViewModel {

    @SuppressLint("StaticFieldLeak")
    private BaseFragmentActivity activity;
    public interface SettingListener { }

    // 연속된 클릭 간격
    private final long clickIntervalMs = 2000L;
    public SettingListener listener;
    private MutableLiveData<List<ItemState>> itemListLiveData = new MutableLiveData<>();
    /**
     * Filled synchronously by loadSettings and returned for every request type other than 1.
     */
    private MutableLiveData<ItemState>settingLiveData = new MutableLiveData<>();
    /**
     * Receives the device info result and every biometric update result, so an observer cannot
     * tell which request produced a value.
     */
    private MutableLiveData<ItemState> updateLiveData = new MutableLiveData<>();
    private String entryPoint;
    /**
     * Time of the last counted tap on setting_layout_5, or 0 after a reset; it is compared against
     * clickIntervalMs.
     */
    private long lastClickTime = 0L;
    /**
     * Number of taps on setting_layout_5 that came within the interval of each other; it returns
     * to 0 on the tenth such tap.
     */
    private int clickCount = 0;
    /**
     * Holds the push permission call most recently started, so a newer change can cancel it before
     * sending its own.
     */
    private Call<JsonObject> pushCall = null;

    public SettingViewModel(@NotNull BaseFragmentActivity activity, String entryPoint, SettingListener listener) {
        super(activity);
        this.activity = activity;
        this.entryPoint = entryPoint;
        this.listener = listener;
    }

    /**
     * Asks the server for this device's stored settings, keyed by the FCM token and signed the
     * same way as the update calls, and posts the parsed UserData to updateLiveData.
     */
    private void requestDeviceInfo() {

        try {
            // 푸시 토큰 조회(Firebase Token)
            String fcmToken = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");

            // 연동시 필요한 해시값(sign) 생성
            String sign = ViewModelHub.getInstance().signText(fcmToken + ApiConfig.INSTANCE.getSecret());

            // The service and the call are checked with requireNonNull, so a missing service
            // throws here and is only logged by the outer catch.
            Call<JsonObject> call = Objects.requireNonNull(Objects.requireNonNull(ApiConfig.INSTANCE.getApiService()).deviceInfo(fcmToken, sign));

            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {

                    try {
                        // Only HTTP 200 is parsed. Any other code, or any exception while parsing,
                        // posts a UserData built from the locally stored biometric flag instead.
                        if(response.code() == 200) {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).toString());

                            UserData vo = new UserData(jsonObject);

                            AppLog.info(Objects.requireNonNull(response.body()).toString());

                            // The body carries its own status. A non-200 status posts nothing, so
                            // observers keep their previous value.
                            if (vo.status != 200) {
                                AppLog.error("!!!vo.status NOT 200!!!!");

                                // With status 500 the biometric switch stops taking clicks, which
                                // leaves the user unable to toggle it.
                                if(vo.status == 500) {
                                   AppLog.error("!!!vo.status 500!!!!");

                                    ((SettingsFragment)fragment).binding.settingSwitchBio.setClickable(false);
                                }
                            } else {

                                AppLog.info("!!!Success!!!!");

                                updateLiveData.setValue(vo);
                            }
                        } else {

                            AppLog.error("!!!error!!!!");
                            AppLog.error(Objects.requireNonNull(response.body()).toString());

                            updateLiveData.setValue(new UserData(Prefs.isBioEnabled()));
                        }
                    } catch (Exception e) {

                        AppLog.error("!!!Exception!!!!");
                        AppLog.error(e.toString());

                        updateLiveData.setValue(new UserData(Prefs.isBioEnabled()));
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    // A transport failure is only logged; updateLiveData is not touched.
                    AppLog.warn("failed.....", t.getMessage());

                }
            });
        } catch (Exception e) {
            DebugLog.debug(e.toString());
        }

    }
    /**
     * Builds the settings state from the current context with no extra argument and publishes it
     * at once, without any network call.
     */
    private void loadSettings() {
        SettingsViewModelData state = new SettingsViewModelData(getContext(), null);
        settingLiveData.setValue(state);
    }

    /**
     * Request type 1 starts the asynchronous device info fetch and returns updateLiveData, which
     * fills in later. Any other value, such as 0, rebuilds the local settings and returns
     * settingLiveData, which already holds the new value.
     */
    @NotNull
    @Override
    public LiveData<ItemState> getItemLiveData(int requestType) {

        switch (requestType) {
            case 1:
                requestDeviceInfo();
                return updateLiveData;
            default:
                loadSettings();
                break;
        }

        return settingLiveData;
    }

    /**
     * Creates the fragment around this view model and keeps it in the shared fragment field, which
     * the later casts to SettingsFragment depend on.
     */
    @NotNull
    public BaseFragment initPresenter() {
        fragment = SettingsFragment.newInstance(this, entryPoint);
        return fragment;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onCheckedChanged(@NotNull View view, boolean isChecked, ItemState state) {
        super.onCheckedChanged(view, isChecked, state);

        AppLog.error("====>onSwitchChanged<====");

        // Only changes made while the view reports itself pressed are handled. A checked state set
        // from code without a touch is therefore ignored and does not trigger a server update.
        if(view.isPressed()) {

            AppLog.info("====>onSwitchChanged [isPressed]<====");

            switch (view.getId()) {
                case R.id.setting_switch_bio :

                    // Without a state a fresh UserData is sent. Otherwise the given state must be
                    // a UserData, or the cast throws.
                    if(state == null) {
                        updateBioSetting(isChecked, new UserData());
                    } else {
                        updateBioSetting(isChecked, (UserData) state);

                        // When the state asks for a revert, the pressed flag is cleared so that
                        // the next programmatic change passes the isPressed check above unnoticed.
                        if(((UserData) state).revertSwitch) {
                            view.setPressed(false);
                        }
                    }


                    break;
                // The developer mode switch is saved only through the fragment; no request is
                // sent.
                case R.id.devmode_switch:
                    ((SettingsFragment)fragment).saveViewUrlFlag(isChecked);
                    break;
            }
        }

    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(@NotNull View view) {
        super.onClick(view);

        switch (view.getId()) {
            // The placeholder view over the biometric switch starts authentication in the hosting
            // activity, which must be a BaseAct for this cast to hold.
            case R.id.setting_switch_bio_dummy :
                ((BaseAct)activity).authenticate(false);
                break;
            case R.id.devmode_exit:
                ((SettingsFragment)fragment).disableDevMode();
                break;
            case R.id.devmode_layout2:
                ((SettingsFragment)fragment).onPageReset();
                break;
            case R.id.devmode_layout3:
                ((SettingsFragment)fragment).showPreviewDialog();
                break;
            case R.id.setting_layout_5:

                // 간격 안에 연속으로 누른 횟수를 센다 (10번째에 초기화)
                long currentTime = System.currentTimeMillis();

                // A gap of more than clickIntervalMs (2000 ms) since the last counted tap resets
                // the run. For example, taps at 0 ms and 3000 ms leave the count at 1 after the
                // second tap, not 2.
                if(clickIntervalMs < currentTime - lastClickTime) {
                    lastClickTime = 0L;
                    clickCount = 0;
                }

                // Within the interval the timestamp slides forward, so a run keeps going as long
                // as each tap comes within 2000 ms of the one before. Taps at 0, 1500 and 3000 ms
                // count 1, 2 and 3.
                if (0 <= currentTime - lastClickTime && clickIntervalMs >= currentTime - lastClickTime) {
                    // On the tenth tap of one run the count returns to 0 and nothing is added, so
                    // the eleventh tap counts as 1 again.
                    if(clickCount == 9) {
                        clickCount = 0;
                        return;
                    }

                    lastClickTime = currentTime;
                } else {
                    lastClickTime = currentTime;
                }

                clickCount++;

                break;
            case R.id.setting_clear:

                // All four dialog strings are resolved for the locale saved in prefs rather than
                // the system locale.
                String localeForCacheClear = AppCore.holder.getInstance().getPrefs().getString("LOCALE");

                String clearTitle = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.dialog_title, localeForCacheClear);
                String clearMessage = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.cached_dialog_label, localeForCacheClear);
                String confirmButton = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_confirm, localeForCacheClear);
                String cancelButton = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_cancel, localeForCacheClear);

                PromptDialog.Companion.show(getContext(), clearTitle, clearMessage, confirmButton, cancelButton, new PromptDialog.PromptListener() {
                    @Override
                    public void onConfirm(@NotNull String s) {
                        // Clears the app's shared WebView cache, including disk files because of
                        // the true argument, then the fragment's cache directory. Confirming with
                        // no WebView throws from requireNonNull.
                        WebView mWebView = Objects.requireNonNull(OliveYoungGlobalApplication.Companion.getInstance().getWebView());

                        mWebView.clearCache(true);

                        ((SettingsFragment)fragment).clearCacheDir(getContext(), null);
                    }

                    @Override
                    public void onCancel(@NotNull String s) {}
                });
                break;
            case R.id.push_edit_text:
                activity.openNotificationSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Tells the user that biometric login is now on. It is skipped when the activity is finishing,
     * so no window is attached to an activity that is going away.
     */
    private void showBioLoginDialog() {
        if (!activity.isFinishing()) {
            // 다이얼로그 버튼
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(ViewModelHub.getInstance().getString(R.string.dialog_title))
                    .setMessage(ViewModelHub.getInstance().getString(R.string.bio_login_on_msg))
                    .setPositiveButton(ViewModelHub.getInstance().getString(R.string.btn_confirm), (dialog1, id) -> SettingViewModel.onDialogConfirmed(dialog1, id))
                    .setCancelable(false)
                    .create();

            dialog.show();

            // The positive button exists only once the dialog has been shown, so the all-caps
            // styling must come after show.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        }
    }

    private static void onDialogConfirmed(DialogInterface dialog, int id) {

    }

    /**
     * Sends the requested biometric setting to the server with a progress indicator that both
     * callbacks hide. On success it saves the setting locally and may show the confirmation
     * dialog.
     */
    public void updateBioSetting(boolean isBioEnable, UserData vo) {

        setProgress(true, "");

        try {

            // 푸시 토큰 조회(Firebase Token)
            String fcmToken = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            // The URL-encoded token goes into the request, but the signature below is computed
            // over the raw token plus the secret.
            String fcmTokenCont = URLEncoder.encode(fcmToken, "UTF-8");

            // 연동시 필요한 해시값(sign) 생성
            String signature = ViewModelHub.getInstance().signText(fcmToken + ApiConfig.INSTANCE.getSecret());

            // The request encodes the switch as "Y" or "N", never as a boolean.
            String bioUseYn = "";

            if(isBioEnable) {
                bioUseYn = "Y";
            } else {
                bioUseYn = "N";
            }

            JSONObject requestObject = new JSONObject();

            requestObject.put("fcmTokenCont", fcmTokenCont);
            requestObject.put("bioUseYn", bioUseYn);

            // 필수 input 값들 해시값(sign)
            requestObject.put("signature", signature);

            Call<JsonObject> call = Objects.requireNonNull(Objects.requireNonNull(ApiConfig.INSTANCE.getApiService()).updateBioSetting(requestObject.toString()));
            // The anonymous callback can only capture effectively final locals, and bioUseYn is
            // reassigned above, so a final copy is taken.
            String finalBioUseYn = bioUseYn;

            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {

                    AppLog.info("!!!response.code() = " + response.code() + "!!!!");

                    // The requested value is written into vo and posted before the response is
                    // checked, so observers receive it whether or not the server accepted the
                    // change.
                    vo.setBioUseYn(finalBioUseYn);

                    updateLiveData.setValue(vo);

                    try {
                        if(response.code() == 200) {
                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).toString());

                            AppLog.info(Objects.requireNonNull(response.body()).toString());

                            StatusResponse resVo = new StatusResponse(jsonObject);

                            // Prefs are updated only when both the HTTP code and the body status
                            // are 200, so the stored flag keeps the last accepted value.
                            if (resVo.status == 200) {

                                AppLog.info("!!!Success!!!!");

                                Prefs.saveBioUseYn(vo.bioUseYn);
                                if (vo.showBioDialog) showBioLoginDialog();
                            }
                        } else {

                            AppLog.error("!!!error!!!!");
                        }
                    } catch (Exception e) {

                        AppLog.error("!!!Exception!!!!");
                        AppLog.error(e.toString());
                    }

                    // Also reached after a caught exception, so the progress indicator is hidden
                    // on every response.
                    setProgress(false, "");
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    AppLog.warn("failed.....", t.getMessage());

                    setProgress(false, "");
                }
            });
        } catch (Exception e) {

            AppLog.error("!!!Exception!!!!");
            AppLog.error(e.toString());
        }

    }

    /**
     * Shows or hides the fragment's progress state. The fragment must already exist, that is,
     * initPresenter must have run.
     */
    public void setProgress(boolean isLoading, String message) {
        fragment.onMessage(isLoading, message);
    }

    /**
     * Reports a change in notification permission to the server, skipping repeats and replacing
     * any request still pending.
     */
    public void updatePushPermission(boolean isAllowed) {

        // 푸시 수신 여부 변경 이벤트 전송 ( 중복 전송 방지 처리 )
        String lastPushPermission = AppCore.holder.getInstance().getPrefs().getString("LAST_PUSH_PERMISSION");

        boolean isTrue = lastPushPermission.equals("TRUE");

        // The send is skipped only when a value was stored before and it matches. Stored "TRUE"
        // with isAllowed true returns here. Stored "FALSE" with isAllowed true, or an empty value,
        // goes on to send.
        if(!lastPushPermission.isEmpty() && isTrue == isAllowed) return;

        // Cancelling the pending call leaves only the latest request running, so an older response
        // cannot record its value after a newer change.
        if(pushCall != null) { pushCall.cancel(); }

        try {

            // 푸시 토큰 조회(Firebase Token)
            String fcmToken = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            String fcmTokenCont = URLEncoder.encode(fcmToken, "UTF-8");

            // 연동시 필요한 해시값(sign) 생성
            String signature = ViewModelHub.getInstance().signText(fcmToken + ApiConfig.INSTANCE.getSecret());

            String pushRecvYn = "";

            if(isAllowed) {
                pushRecvYn = "Y";
            } else {
                pushRecvYn = "N";
            }

            JSONObject requestObject = new JSONObject();

            requestObject.put("fcmTokenCont", fcmTokenCont);
            requestObject.put("pushRecvYn", pushRecvYn);
            // Night push reception is always sent with the same value as general push reception.
            requestObject.put("nightPushRecvYn", pushRecvYn);

            // 필수 input 값들 해시값(sign)
            requestObject.put("signature", signature);

            pushCall = Objects.requireNonNull(Objects.requireNonNull(ApiConfig.INSTANCE.getApiService()).updatePushPermission(requestObject.toString()));

            pushCall.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {

                    try {

                        if(response.code() == 200) {

                            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).toString());

                            // optInt gives 0 when status is missing, which takes the failure
                            // branch.
                            int responseStatus = jsonObject.optInt("status");

                            if(responseStatus == 200) {

                                Map<String, Object> parameters = new HashMap<>();
                                parameters.put("value", isAllowed);

                                AnalyticsMultiplexer.Companion.getOrCreate().logEventWithProperties("cm_push_recv", parameters);

                                // The value is stored only after the server accepts it and the
                                // analytics event is logged. A failed send therefore leaves the
                                // old value, and the next call with the same permission is sent
                                // again.
                                AppCore.holder.getInstance().getPrefs().putString("LAST_PUSH_PERMISSION", isAllowed ? "TRUE" : "FALSE");
                            } else {
                                // 실패시
                                DebugLog.debugError(Objects.requireNonNull(response.body()).toString());
                            }
                        } else {
                            DebugLog.debugError(Objects.requireNonNull(response.body()).toString());
                        }
                    } catch (Exception e) {
                        DebugLog.debugError(e.toString());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    DebugLog.debug("failed.....", t.getMessage());
                }
            });
        } catch (Exception e) {
            DebugLog.debug(e.toString());
        }
    }
}
