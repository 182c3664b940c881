/*
 * Runs the main web screen. It builds the WebViewFragment for the configured address, loads
 * whatever is typed in the URL bar, and reloads the page when the application's settings holder
 * emits a matching event. Page script calls the callback bridge method with JSON messages that
 * update login state and locale, open settings or share text. Several methods send the stored push
 * token, app version and push-consent flags to the server through Retrofit calls, each signed by
 * passing the raw token plus the API secret to signText. checkMarketingPushPermission compares the
 * server's push flag with the device's notification setting and shows one of two prompts when they
 * disagree.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.setting.SettingsAct;

import api.ApiConfig;

import app.ui.base.BaseFragment;
import app.ui.base.BaseFragmentActivity;
import app.ui.base.BaseViewModel;

import core.AppCore;

import dialog.ConfirmDialog;
import dialog.PromptDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;

import model.UserData;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.DebugLog;
import util.ResultCallback;
import util.ToastHelper;
import util.ViewModelHub;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import webview.WebViewFragment;

import com.google.gson.JsonObject;

// 메인 웹뷰 화면 컨트롤러 및 JS 브릿지
public class MainWebController extends BaseViewModel {

    /**
     * Holds the latest push-permission update call so that a newer updatePushPermission can cancel
     * it before sending its own. It is assigned only there and is not cleared when the call
     * completes.
     */
    private Call<JsonObject> pendingRequest = null;
    /**
     * Starting page address. initView passes it to the fragment, and the config bridge message
     * passes it to the settings screen. setUrl replaces it.
     */
    public String url;
    public MainWebListener listener;

    public MainWebController(@NotNull Context context, String url, MainWebListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    /**
     * The base class handles the click first. Only the move button is handled here, and its URL
     * input text is loaded exactly as typed.
     */
    @Override
    public void onClick(@NotNull View view) {
        super.onClick(view);
        if (view.getId() == R.id.main_url_move) {
            final String v = ((WebViewFragment) fragment).binding.urlInput.getText().toString();
            loadUrl(v);
        }
    }

    public interface MainWebListener {}

    /**
     * Creates the fragment bound to this controller and stores it in the inherited fragment field
     * before observeEvents runs. The subscription is registered with that fragment's lifecycle
     * helper, so this order is required.
     */
    @NotNull
    public BaseFragment initView() {
        fragment = WebViewFragment.newInstance(this, this.url);
        observeEvents();
        return fragment;
    }

    /**
     * Returns the fragment's shouldOverrideUrl answer unchanged, so the navigation rule lives in
     * the fragment.
     */
    public boolean canNavigateTo(String url) {
        return ((WebViewFragment) fragment).shouldOverrideUrl(url);
    }

    // FCM 토큰 전송
    public void sendFcmToken() {
        // Any exception while reading the token, signing or queuing the call is only printed, and
        // nothing is reported to the caller.
        try {
            final String fcmToken = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            // The signature covers the raw token with the API secret appended, and the token
            // itself is sent as a separate argument.
            final String signature = ViewModelHub.getInstance().signText(fcmToken + ApiConfig.INSTANCE.getSecret());

            Call<JsonObject> apiCall = ApiConfig.INSTANCE.getApiService().sendFcmToken(fcmToken, signature);
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        // Success needs both an HTTP 200 and a status of 200 inside the parsed
                        // UserData. Only then is the server's message shown as a toast, and every
                        // other case is just logged.
                        if(response.code() == 200) {
                            final JSONObject json = new JSONObject(response.body().toString());
                            UserData vo = new UserData(json);
                            AppLog.log(response.body().toString());
                            if(vo.status == 200) {
                                AppLog.log("!!!Success!!!!");
                                ToastHelper.show(vo.message);
                            }else {
                                AppLog.logError("!!!vo.status NOT 200!!!!");
                            }

                        } else {
                            AppLog.logError("!!!error!!!!");
                            AppLog.logError(response.body().toString());
                        }
                    } catch (Exception e) {
                        // JSON Exception i.e Unexpected response
                        e.printStackTrace();
                        AppLog.logError("!!!Exception!!!!");
                        AppLog.logError(e.toString());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    // Generic network error
                    AppLog.logWarning("failed.....", t.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the server's PUSH_RECV_YN value to the callback. A non-200 code, a body without data
     * or that field, a transport failure, or an exception while building the call all end in
     * onError instead.
     */
    public void fetchPushSetting(ResultCallback<String> callback) {
        try {
            final String fcmToken = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            final String signature = ViewModelHub.getInstance().signText(fcmToken + ApiConfig.INSTANCE.getSecret());

            Call<JsonObject> apiCall = ApiConfig.INSTANCE.getApiService().getPushSetting(fcmToken, signature);
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        if(response.code() == 200) {
                            final JSONObject json = new JSONObject(response.body().toString());
                            // getJSONObject and getString throw JSONException when the key is
                            // missing, and the catch below turns that into onError.
                            JSONObject data = json.getJSONObject("data");
                            callback.onSuccess(data.getString("PUSH_RECV_YN"));
                        } else {
                            callback.onError(new RuntimeException("bad response"));
                        }
                    } catch (Exception e) {
                        DebugLog.info("failed.....", "onResponse Exception");
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    DebugLog.info("failed.....", t.getMessage());
                    callback.onError(new RuntimeException(t));
                }
            });
        } catch (Exception e) {
            DebugLog.info("failed.....", "getPushData Exception");
            callback.onError(e);
        }
    }

    /**
     * Runs the consent comparison at most once per stored flag. The flag is reset only when the
     * server lookup fails.
     */
    public void checkMarketingPushPermission() {
        String isFirstCheck = AppCore.holder.getInstance().getPrefs().getString("IS_MARKETING_PUSH_PERMISSION_ALERT_FIRST");
        // Either an empty value or TRUE counts as not yet checked. Any other stored value, such as
        // FALSE, ends the method here.
        boolean isFirst = isFirstCheck.isEmpty() || isFirstCheck.equals("TRUE");

        if (!isFirst) return;

        // FALSE is written before the request completes, so a second call made while the first is
        // still in flight returns early. onError writes TRUE back, so a failed lookup is tried
        // again on a later call.
        AppCore.holder.getInstance().getPrefs().putString("IS_MARKETING_PUSH_PERMISSION_ALERT_FIRST", "FALSE");
        fetchPushSetting(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null or empty server value shows nothing. For example, server Y with
                // notifications off on the device opens the settings prompt, server N with
                // notifications on opens the marketing-consent prompt, and matching values show
                // nothing.
                if(result != null && !result.isEmpty()) {
                    // requireActivity throws IllegalStateException if the fragment is no longer
                    // attached when the response arrives.
                    BaseFragmentActivity activity = (BaseFragmentActivity) fragment.requireActivity();
                    boolean server = result.equals("Y");
                    boolean client = activity.isNotificationEnabled();
                    if(server && !client) {
                        showPushPermissionDialog();
                    }else if(!server && client) {
                        showMemberPushDialog();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppCore.holder.getInstance().getPrefs().putString("IS_MARKETING_PUSH_PERMISSION_ALERT_FIRST", "TRUE");
            }
        });
    }

    // Rx 이벤트 관찰
    public void observeEvents() {
        // The subscription runs on an io thread and delivers on the main thread, because
        // handleReflashData ends in a WebView load. The disposable is handed to the fragment's
        // lifecycle helper.
        fragment.getLifecycleHelper().add(
                OliveYoungGlobalApplication.Companion.getInstance().getSettingsHolder().getApi()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                event -> handleReflashData(event)
                        )
        );
    }

    /**
     * The cast assumes initView has already stored a WebViewFragment in fragment.
     */
    public void loadUrl(String url) {
        ((WebViewFragment) fragment).loadUrl(url);
    }

    // 디바이스 정보 전송
    public void sendDeviceInfo(String fcmToken) {
        // The token is URL-encoded for the body field, but the signature is computed over the raw
        // fcmToken argument plus the secret.
        try {
            final String encodedToken = URLEncoder.encode(fcmToken, "UTF-8");
            final String version = ViewModelHub.getInstance().getAppVersion(getContext());
            final String signature = ViewModelHub.getInstance().signText(fcmToken + ApiConfig.INSTANCE.getSecret());

            JSONObject json = new JSONObject();
            json.put("fcmTokenCont", encodedToken);
            json.put("appVerCont", version);
            json.put("appOsCode", ApiConfig.INSTANCE.getOsCode());
            json.put("signature", signature);
            json.put("dvceTokenCont", ViewModelHub.getInstance().getDeviceToken());

            // The whole JSON object is sent to the service as one string.
            Call<JsonObject> apiCall = ApiConfig.INSTANCE.getApiService().sendDeviceInfo(json.toString());
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        if(response.code() == 200) {
                            final JSONObject json = new JSONObject(response.body().toString());
                            // optInt returns 0 when status is absent, so a body without status is
                            // logged the same way as a failed one.
                            if(json.optInt("status") != 200) {
                                DebugLog.info(response.body().toString());
                            }
                        } else {
                            DebugLog.info(response.body().toString());
                        }
                    } catch (Exception e) {
                        // JSON Exception i.e Unexpected response
                        e.printStackTrace();
                    }
                    // The progress indicator is hidden after every response and in onFailure. It
                    // stays as it was when building the request throws.
                    setProgressVisible(false, "");
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    // Generic network error
                    DebugLog.info("failed.....", t.getMessage());
                    setProgressVisible(false, "");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards both values to the fragment's onMessage. Every caller in this class passes false
     * and an empty URL.
     */
    public void setProgressVisible(boolean visible, String url) {
        fragment.onMessage(visible, url);
    }

    /**
     * Sends the same body as sendDeviceInfo without dvceTokenCont, but the token comes from
     * preferences instead of an argument. The login bridge message calls it.
     */
    public void sendAppVersionInfo() {
        try {
            final String version = ViewModelHub.getInstance().getAppVersion(getContext());
            final String fcmToken_ = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            // For example, a token containing ':' goes into fcmTokenCont as '%3A', while signText
            // receives the unencoded ':'.
            final String fcmToken = URLEncoder.encode(fcmToken_, "UTF-8");
            final String signature = ViewModelHub.getInstance().signText(fcmToken_ + ApiConfig.INSTANCE.getSecret());

            JSONObject json = new JSONObject();
            json.put("fcmTokenCont", fcmToken);
            json.put("appVerCont", version);
            json.put("appOsCode", ApiConfig.INSTANCE.getOsCode());
            json.put("signature", signature);

            Call<JsonObject> apiCall = ApiConfig.INSTANCE.getApiService().sendAppVersion(json.toString());
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        if(response.code() == 200) {
                            final JSONObject json = new JSONObject(response.body().toString());
                            if(json.optInt("status") != 200) {
                                DebugLog.info(response.body().toString());
                            }
                        } else {
                            DebugLog.info(response.body().toString());
                        }
                    } catch (Exception e) {
                        // JSON Exception i.e Unexpected response
                        e.printStackTrace();
                    }
                    setProgressVisible(false, "");
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    // Generic network error
                    DebugLog.info("failed.....", t.getMessage());
                    setProgressVisible(false, "");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePushPermission(boolean isPermission) {
        String savedPushAuthAdvtStatus = AppCore.holder.getInstance().getPrefs().getString("LAST_PUSH_PERMISSION");
        // Only the exact string TRUE counts as previously granted. An empty value or anything else
        // reads as not granted.
        boolean isPushAuthAdvtOn = savedPushAuthAdvtStatus.equals("TRUE");

        // Skips the request when a value was saved before and it matches. For example, saved TRUE
        // with isPermission true returns early, while an empty saved value always sends.
        if(!savedPushAuthAdvtStatus.isEmpty() && isPushAuthAdvtOn == isPermission) {
            return;
        }

        // Cancelling the earlier call makes Retrofit report it through onFailure, which only logs.
        // Only the latest request's success can then write LAST_PUSH_PERMISSION.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        try {
            final String fcmToken_ = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            final String fcmToken = URLEncoder.encode(fcmToken_, "UTF-8");
            final String signature = ViewModelHub.getInstance().signText(fcmToken_ + ApiConfig.INSTANCE.getSecret());

            // The same Y or N goes to both the general and the night push fields.
            String push_recv_yn = isPermission ? "Y" : "N";
            JSONObject json = new JSONObject();
            json.put("fcmTokenCont", fcmToken);
            json.put("pushRecvYn", push_recv_yn);
            json.put("nightPushRecvYn", push_recv_yn);
            json.put("signature", signature);

            pendingRequest = ApiConfig.INSTANCE.getApiService().updatePushPermission(json.toString());
            pendingRequest.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        if (response.code() == 200) {
                            final JSONObject json = new JSONObject(response.body().toString());
                            // The new value is saved only after the server confirms status 200. A
                            // failed request leaves the old value, so the next call with the same
                            // permission sends again.
                            if (json.optInt("status") == 200) {
                                String value = isPermission ? "TRUE" : "FALSE";
                                AppCore.holder.getInstance().getPrefs().putString("LAST_PUSH_PERMISSION", value);
                            } else {
                                DebugLog.info(response.body().toString());
                            }
                        } else {
                            DebugLog.info(response.body().toString());
                        }
                    } catch (Exception e) {
                        // JSON Exception i.e Unexpected response
                        DebugLog.error(e.toString());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    DebugLog.info("failed.....", t.getMessage());
                }
            });
        } catch (Exception e) {
            DebugLog.error(e.toString());
        }
    }

    /**
     * The callback gets true only for HTTP 200 with status 200. Every other path, including
     * exceptions while building the request, reaches onError.
     */
    public void updateMarketingPushAgree(boolean agree, ResultCallback<Boolean> callback) {
        try {
            final String fcmToken_ = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");
            final String fcmToken = URLEncoder.encode(fcmToken_, "UTF-8");
            final String signature = ViewModelHub.getInstance().signText(fcmToken_ + ApiConfig.INSTANCE.getSecret());

            String pushRecvYn = agree ? "Y" : "N";
            JSONObject json = new JSONObject();
            json.put("fcmTokenCont", fcmToken);
            json.put("mbrPushRecvYn", pushRecvYn);
            json.put("signature", signature);

            Call<JsonObject> apiCall = ApiConfig.INSTANCE.getApiService().updateMarketingPush(json.toString());
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        if(response.code() != 200) {
                            DebugLog.info(response.body().toString());
                            callback.onError(new RuntimeException("bad response"));
                            return;
                        }

                        final JSONObject json = new JSONObject(response.body().toString());
                        if(json.optInt("status") == 200) {
                            callback.onSuccess(true);
                        } else {
                            DebugLog.info(response.body().toString());
                            // The server's message becomes the error text. If the message field is
                            // missing, getString throws and the catch below still reports through
                            // onError.
                            callback.onError(new RuntimeException(json.getString("message")));
                        }
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    callback.onError(new RuntimeException(t));
                }
            });
        } catch (Exception e) {
            DebugLog.error(e.toString());
            callback.onError(e);
        }
    }

    /**
     * Acts only on String events that start with REFLASH_DATA and loads everything after the first
     * '|'. For example, 'REFLASH_DATA|/cart' loads '/cart', while 'REFLASH_DATA' with no bar or
     * any non-String event is ignored.
     */
    private void handleReflashData(Object event) {
        if (event instanceof String) {
            String eventStr = (String) event;
            DebugLog.debug(eventStr);
            if (eventStr.startsWith("REFLASH_DATA")) {
                int idx = eventStr.indexOf("|");
                if (idx != -1) {
                    String url = eventStr.substring(idx + 1);
                    DebugLog.info(url);
                    loadUrl(url);
                }
            }
        }
    }

    private void showAgreementResultDialog(boolean agreed) {
        // The title, button and message are all resolved for the locale saved under LOCALE rather
        // than the system locale.
        String lang = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String title = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.dialog_title, lang);
        String confirm = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_confirm, lang);

        String message;
        if (agreed) {
            // The message starts with ViewModelHub's getPrefix followed by the agree or disagree
            // label.
            message = ViewModelHub.getInstance().getPrefix() + OliveYoungGlobalApplication.Companion.getInstance()
                    .getLocalizedString(R.string.agree_dialog_label, lang);
        } else {
            message = ViewModelHub.getInstance().getPrefix() + OliveYoungGlobalApplication.Companion.getInstance()
                    .getLocalizedString(R.string.disagree_dialog_label, lang);
        }

        // Shown on the host activity, with null passed as the final argument.
        ConfirmDialog.Companion.show(fragment.requireActivity(), title, message, confirm, null);
    }

    /**
     * Used when the server has push off while the device allows notifications. Confirming sends
     * marketing consent and shows the result dialog only on success. Errors are only logged, and
     * cancelling does nothing.
     */
    private void showMemberPushDialog() {
        String lang = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String title = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.push_induce_title, lang);
        String message = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.push_induce_body1, lang) + "\n\n" +
                OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.mbr_push_induce_body2, lang);
        String confirmText = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.mbr_push_induce_agree, lang);
        String cancelText = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.push_induce_disagree, lang);

        PromptDialog.Companion.show(getContext(), title, message, confirmText, cancelText, new PromptDialog.PromptListener() {
            @Override
            public void onConfirm(@NotNull String value) {
                updateMarketingPushAgree(true, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        showAgreementResultDialog(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        DebugLog.error(e.toString());
                    }
                });
            }

            @Override
            public void onCancel(@NotNull String value) {
                // 처리 없음
            }
        });
    }

    /**
     * Used when the server has push on while the device blocks notifications. Confirming sends the
     * user to the system notification settings.
     */
    private void showPushPermissionDialog() {
        String lang = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String title = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.push_induce_title, lang);
        String message = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.push_induce_body1, lang) + "\n\n" +
                OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.cm_push_induce_body2, lang);
        String confirmText = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.cm_push_induce_agree, lang);
        String cancelText = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.push_induce_disagree, lang);

        PromptDialog.Companion.show(getContext(), title, message, confirmText, cancelText, new PromptDialog.PromptListener() {
            @Override
            public void onConfirm(@NotNull String value) {
                // getActivity returns null once the fragment is detached, so confirming then does
                // nothing.
                BaseFragmentActivity activity = (BaseFragmentActivity) fragment.getActivity();
                if(activity == null) return;

                activity.openNotificationSettings();
            }

            @Override
            public void onCancel(@NotNull String value) {
                // 처리 없음
            }
        });
    }

    // 브릿지 콜백 처리
    @JavascriptInterface
    public void callback(String data) {
        // Page script calls this through the JavascriptInterface annotation, which on Android runs
        // on a WebView background thread, not the main thread. Each message is JSON with a type
        // and an optional param.
        try {
            AppLog.log("brige callback " + data);
            // Malformed JSON is caught below and printed. An empty or missing type and any
            // unlisted type do nothing.
            JSONObject json = new JSONObject(data);
            String type = json.optString("type");
            if (!type.isEmpty()) {
                switch (type) {
                    case "login":
                        // Main에서 사용자 정보 업데이트
                        JSONObject param = json.optJSONObject("param");
                        if (param != null) {
                            // The member type code itself is stored as the IS_LOGIN value, and the
                            // version report is sent only when param is an object.
                            String mbrTypeCode = param.optString("mbrTypeCode");
                            AppCore.holder.getInstance().getPrefs().putString("IS_LOGIN", mbrTypeCode);
                            // 업데이트 버전 전송
                            sendAppVersionInfo();
                        }
                        break;
                    case "logout":
                    case "mbrLeave":
                        // Main에서 사용자 정보 클리어
                        AppCore.holder.getInstance().getPrefs().putString("IS_LOGIN","");
                        break;
                    case "config":
                        // 설정 액티비티 실행
                        SettingsAct.start(fragment.requireActivity(), this.url);
                        break;
                    case "setLang":
                        JSONObject langParam = json.optJSONObject("param");
                        if (langParam != null) {
                            String lang = langParam.optString("lang");
                            // Page codes map to stored locales: en stays en, cn becomes zh and jp
                            // becomes ja. Any other code leaves LOCALE unchanged.
                            switch (lang) {
                                case "en":
                                    AppCore.holder.getInstance().getPrefs().putString("LOCALE", "en");
                                    break;
                                case "cn":
                                    AppCore.holder.getInstance().getPrefs().putString("LOCALE", "zh");
                                    break;
                                case "jp":
                                    AppCore.holder.getInstance().getPrefs().putString("LOCALE", "ja");
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case "share":
                        // Here param is read as a plain string, unlike the object params above,
                        // and is shared as text/html through a chooser with an empty title.
                        String param_ = json.optString("param");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");
                        intent.putExtra(Intent.EXTRA_TEXT, param_);
                        getContext().startActivity(Intent.createChooser(intent, ""));
                        break;
                    case "bioUseSave":
                        ((BaseAct)(fragment.requireActivity())).sendWhat(-100, null);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later config messages pass the new url to SettingsAct, and the fragment's title is set to
     * that same url string.
     */
    public void setUrl(String url) {
        this.url = url;
        ((WebViewFragment) fragment).setTitle(this.url);
    }
}
