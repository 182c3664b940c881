/*
 * Hosts the main web screen. On creation it reads a starting link from the launch intent, sets up
 * the analytics and deep-link SDKs and fixes the stored locale. It then either stops on airplane
 * mode or builds a MainWebController whose view fills the main container. Links that arrive later,
 * from AppsFlyer, deferred Facebook app links or new intents, are rewritten to https where needed
 * and loaded into the cached web view, some directly and some through messages handled in
 * handleWebMessage. Web messages also drive signed Retrofit calls for biometric login and
 * settings, keyed by the stored FCM token. The activity answers web file choosers with camera or
 * gallery results, checks for root after request 10000 and needs a double back press to exit.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.intro.IntroAct;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import api.ApiConfig;
import core.AppCore;
import app.binding.MainActBinding;
import dialog.ConfirmDialog;
import model.StatusResponse;
import model.UserData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.AppLog;
import util.Prefs;
import util.ViewModelHub;
import util.DebugLog;
import webview.WebViewFragment;

import com.facebook.FacebookSdk;

public class MainAct extends BaseAct {
    private MainActBinding binding;
    /**
     * Null until startMain takes the non-airplane path, so onResume checks it; onFcmTokenResult
     * can rely on it because the token request is made only after it is assigned.
     */
    private MainWebController presenter = null;
    /**
     * Content URI the camera writes to. Each openFileChooser call sets it, and onActivityResult
     * substitutes it when a capture returns no data.
     */
    private Uri cameraImageUri = null;
    /**
     * Time of the last back press that showed the exit toast. Zero means none yet, so the first
     * press always gives a huge gap and only shows the toast.
     */
    private long lastBackPressTime = 0L;
    private final long backPressInterval = 2000L;
    /**
     * Message codes and bundle keys for links routed to handleWebMessage. Each code's key must
     * match between the code that builds the message and the matching case.
     */
    private final int FB_DEEP_LINK_MESSAGE = 1;
    private final String FB_DEEP_LINK_KEY = "FB_DEEP_LINK";

    private final int INTENT_LINK_MESSAGE = 2;
    private final String INTENT_LINK_KEY = "INTENT_LINK";

    /**
     * handleWebMessage answers this code by calling loginWithBiometric.
     */
    public final int BIO_LOGIN_MESSAGE = 3;

    /**
     * Pending WebView file-chooser callbacks. The single-URI one is answered for request 2001 and
     * the array one for request 2002; each is nulled after one delivery so it is never answered
     * twice.
     */
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> fileCallbackArray;

    /**
     * Main web view cached by findMainWebView; callers look it up again while it is still null.
     */
    WebView webView;

    /**
     * Absolute paths whose mere existence hasSuRootFiles treats as a sign of root.
     */
    final private static String[] rootPaths = new String[]{
            "/su/bin/su",
            "/sbin/su",
            "/system/su",
            "/system/sbin/su",
            "/system/xbin/su",
            "/system/xbin/mu",
            "/system/xbin/daemonsu",
            "/system/xbin/busybox",
            "/system/xbin/.ext",
            "/system/bin/su",
            "/system/bin/failsafe/su",
            "/system/bin/.user/.su",
            "/system/bin/.ext/.su",
            "/system/bin/.ext",
            "/system/sd/xbin/su",
            "/system/etc/init.d/99SuperSUDaemon",
            "/system/usr/su-backup",
            "/system/app/Superuser.apk",
            "/system/app/su.apk",
            "/dev/com.noshufou.android.su",
            "/dev/com.koushikdutta.superuser.daemon/",
            "/data/local/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/data/com.tegrak.lagfix",
            "/data/data/eu.chainfire.supersu",
            "/data/data/com.noshufou.android.su",
            "/data/app/com.tegrak.lagfix.apk",
            "/data/app/eu.chainfire.supersu.apk",
            "/data/app/com.noshufou.android.su.apk"
    };
    /**
     * Package names that isSuperUserPackageInstalled looks up through the application singleton.
     */
    final private static String[] rootPackages = new String[]{
            "com.thirdparty.superuser",
            "eu.chainfire.supersu",
            "com.noshufou.android.su",
            "com.koushikdutta.superuser",
            "com.zachspong.temprootremovejb",
            "com.ramdroid.appquarantine",
            "com.topjohnwu.magisk",
    };

    /**
     * Returns true at the first listed package the application reports as installed, false if none
     * are.
     */
    private boolean isSuperUserPackageInstalled() {
        for (String pkgName : rootPackages) {
            if (OliveYoungGlobalApplication.Companion.getInstance().isPackageInstalled(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any listed path exists; no file is opened or read.
     */
    private boolean hasSuRootFiles() {
        for (String path : rootPaths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Asks for at most 300 running services and looks for "supersu" or "superuser" in each
     * service's process name. A null list counts as no match.
     */
    private boolean hasSuperUserProcess() {
        ActivityManager manager = (ActivityManager) OliveYoungGlobalApplication.Companion.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procList = manager.getRunningServices(300);

        if(procList != null){
            for(int i=0;i<procList.size();i++)
            {
                String process = procList.get(i).process;
                if(process.contains("supersu") || process.contains("superuser")){
                    return true;
                }
            }
        }

        return false;
    }

    private boolean hasSuWhichBinary() {
        Process process = null;
        boolean result = false;
        try {
            // Runs which with su as its argument; any line on standard output means su was found
            // on the path.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) result = true;
            else result = false;
        } catch(Throwable t) {
            // Any failure, including a missing which binary, yields false, and the finally block
            // destroys the process either way.
            result = false;
        } finally {
            if (process != null) process.destroy();
        }
        return result;
    }
    /**
     * True when the build tags contain test-keys, meaning the system build was signed with test
     * keys rather than release keys.
     */
    private boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }
    /**
     * Runs the checks in order and stops at the first positive one, so the later checks, such as
     * the package lookups and the path scan, run only when every earlier one is negative.
     */
    public boolean isDeviceRooted() {
        boolean isRootExist = false;

        // exec throws when no su can be started, which leaves false. When a process does start, it
        // is destroyed at once and root is assumed.
        try { Runtime.getRuntime().exec("su").destroy(); isRootExist = true; } catch (Exception e) { isRootExist = false; }
        if (!isRootExist)isRootExist = hasSuWhichBinary();
        if (!isRootExist)isRootExist =  hasTestKeys();
        if (!isRootExist)isRootExist =  hasSuperUserProcess();
        if (!isRootExist)isRootExist =  isSuperUserPackageInstalled();
        if (!isRootExist)isRootExist =  hasSuRootFiles();

        return isRootExist;
    }

    /**
     * A string without a scheme, such as a relative path, also passes. Only links with some other
     * scheme, for example intent: or a custom app scheme, are rejected.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Resolves the link to open from an intent. A "url" extra wins; otherwise a custom-scheme data
     * URI is rewritten to https; otherwise the result is the empty string.
     */
    private String extractUrlFromIntent(Intent mIntent){

        String tmpTargetUrl = "";

        if(mIntent != null) {
            AppLog.info("[getDataString] => " + mIntent.getDataString());

            if (mIntent.getData() != null) {
                AppLog.info("[getData] => " + mIntent.getData().toString());
            }

            Bundle bundle = mIntent.getExtras();
            if (bundle != null && bundle.keySet() != null) {
                for (String key : bundle.keySet()) {
                    // A url value that is not a String makes the cast throw; the catch logs it and
                    // the loop moves on to the next key.
                    try {
                        AppLog.info("!!![key:value][" + key + " : " + bundle.get(key) + "]!!!");
                        // A url extra ends the search at once, even when it was blanked for a
                        // non-web scheme, so the data URI is never consulted for such intents. The
                        // push-opened event is logged in both cases.
                        if ("url".equals(key)) {
                            tmpTargetUrl = (String) bundle.get(key);
                            if (tmpTargetUrl != null && !isWebUrl(tmpTargetUrl)) {
                                tmpTargetUrl = "";
                            }

                            //앱 푸시 링크 오픈
                            AppsFlyerLib.getInstance().logEvent(this, "af_opened_from_push_notification", null);

                            return tmpTargetUrl;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mIntent.getDataString() != null) {
                try {

                    String old_scheme = getString(R.string.app_scheme_old);
                    String new_scheme = getString(R.string.app_scheme_new);

                    String inboundMessage = mIntent.getDataString();
                    AppLog.debug("app scheme url => " + inboundMessage);

                    if(inboundMessage.startsWith(old_scheme)){
                        return inboundMessage.replaceFirst(old_scheme, "https");
                    }else if(inboundMessage.startsWith(new_scheme)){
                        return inboundMessage.replaceFirst(new_scheme, "https");
                    }
                } catch (Exception e) {
                    AppLog.error("[Exception] => " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return tmpTargetUrl;
    }

    /**
     * The dialog's result string is ignored; any confirmation closes the activity.
     */
    private void finishActivity(String result){
        finish();
    }

    private void openIntro(){
        IntroAct.start(MainAct.this);
    }

    /**
     * Stores the token under FCM_TOKEN, where loginWithBiometric and updateBioLogin read it, then
     * reports it through the presenter. On failure it only logs and stores nothing.
     */
    private void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            DebugLog.logError("Fetching FCM registration token failed", task.getException());
            return;
        }

        String token = task.getResult();

        DebugLog.log(token);
        AppCore.holder.getInstance().getPrefs().putString("FCM_TOKEN", token);

        // presenter was assigned in startMain before the token request began, so it is set here.
        presenter.sendDeviceInfo(token);
    }

    private void onRootDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void loadDeepLinkUrl(String deepTargetLink) {
        webView.loadUrl(deepTargetLink);
    }

    /**
     * Only FOUND results with a non-empty http or https value are loaded; all others are logged
     * and dropped.
     */
    private void onDeepLinkResult(DeepLinkResult deepLinkResult) {
        if (deepLinkResult.getStatus() != DeepLinkResult.Status.FOUND) {
            AppLog.error("subscribeForDeepLink:: Deep link not found or Error");

            return;
        }
        try{
            DeepLink deepLinkObj = deepLinkResult.getDeepLink();
            String deepTargetLink = deepLinkObj.getDeepLinkValue();

            AppLog.error("subscribeForDeepLink:: deepTargetLink = " + deepTargetLink + ", isDeferred() = " + deepLinkObj.isDeferred());

            if (TextUtils.isEmpty(deepTargetLink)) {
                AppLog.error("subscribeForDeepLink:: deep_link_value returned null");
                return;
            }

            // Refreshes the cached web view from the current container before the load is posted.
            findMainWebView();

            if(deepTargetLink.startsWith("http://") || deepTargetLink.startsWith("https://")){
                // Posting runs the load on the UI thread through the view's message queue,
                // whichever thread delivered the result.
                webView.post(() -> loadDeepLinkUrl(deepTargetLink));
            }
        }catch(Exception e){
            AppLog.error("subscribeForDeepLink:: deepTargetLink Exception");
        }
    }

    /**
     * The native URL is not loaded here. It is packed into a message whose code and key match the
     * FB_DEEP_LINK_MESSAGE case of handleWebMessage, which rewrites the scheme and loads it.
     */
    private void onFacebookDeepLink(AppLinkData appLinkData) {
        if(webView == null){
            findMainWebView();
        }

        if (appLinkData != null) {
            Bundle targets = appLinkData.getArgumentBundle();
            if (targets != null) {
                String applinkUrl = targets.getString("com.facebook.platform.APPLINK_NATIVE_URL");

                AppLog.info("[FB deeplink][" + applinkUrl + "]");
                if (applinkUrl != null) {
                    Message deepLinkMessage = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString(FB_DEEP_LINK_KEY, applinkUrl);
                    deepLinkMessage.what = FB_DEEP_LINK_MESSAGE;
                    deepLinkMessage.setData(bundle);
                    sendMessage(deepLinkMessage, webView);
                }
            }
        }
    }

    private static void onBioDialogConfirm(DialogInterface dialog, int which) { }
    /**
     * With airplane mode on, only a confirm dialog that closes the activity is shown and presenter
     * stays null. Otherwise the intro is queued, the web controller is built with the target link
     * and an FCM token is requested.
     */
    private void startMain(String targetLink){
        int airplaneMode = Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        if(airplaneMode==1) {
            // The dialog texts use the locale that initLocale stored just before, so that call
            // must come first in initViews.
            String appLang = AppCore.holder.getInstance().getPrefs().getString("LOCALE");

            String dialogTitle = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.dialog_title, appLang);
            String dialogDesc = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.airplane_error_dialog_label, appLang);
            String dialogConfirm = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_ok, appLang);

            ConfirmDialog.Companion.show(MainAct.this, dialogTitle, dialogDesc, dialogConfirm, strTmp  -> finishActivity(strTmp) );
        }else{
            // Posting defers the intro launch until the rest of startMain has run on this thread,
            // so the main fragment is already in place.
            new Handler().post(()-> openIntro());

            if (targetLink != null && targetLink.length() != 0) {
                AppLog.debug("targetLink: " + targetLink);
            }

            presenter = new MainWebController(MainAct.this, targetLink, null);
            replaceFragment(binding.mainContainer.getId(), presenter.initView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // FCM
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenResult(task));
        }
    }

    /**
     * Runs only when no LOCALE is stored. The first device locale maps ja to ja, zh to zh and
     * anything else to en, so a fr device stores en. An empty device language stores nothing, and
     * any exception is swallowed, which also leaves LOCALE unset.
     */
    private void initLocale(){
        String strLocale = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String strDeviceLangcd = "";
        AppLog.error("[locales] : appLang :: " + strLocale);

        if(TextUtils.isEmpty(strLocale)){
            try{
                strDeviceLangcd = this.getResources().getConfiguration().getLocales().get(0).getLanguage();
                AppLog.error("[locales] : deviceLang :: " + strDeviceLangcd);
                if(!TextUtils.isEmpty(strDeviceLangcd)){
                    if(strDeviceLangcd.equalsIgnoreCase("ja")) {
                        AppCore.holder.getInstance().getPrefs().putString("LOCALE", "ja");
                    } else if (strDeviceLangcd.equalsIgnoreCase("zh")) {
                        AppCore.holder.getInstance().getPrefs().putString("LOCALE", "zh");
                    } else {
                        AppCore.holder.getInstance().getPrefs().putString("LOCALE", "en");
                    }
                }
            }catch(Exception e){
            }
        }
    }

    /**
     * Skips when the activity is finishing, since a dialog cannot be shown on a closing window.
     * The button is fetched after show() because AlertDialog creates its buttons only then.
     */
    private void showBioLoginDialog() {
        if (!isFinishing()) {
            AlertDialog myAlertDialog = new AlertDialog.Builder(MainAct.this)
                    .setTitle(ViewModelHub.getInstance().getString(R.string.dialog_title))
                    .setMessage(ViewModelHub.getInstance().getString(R.string.bio_login_on_msg))
                    .setPositiveButton(ViewModelHub.getInstance().getString(R.string.btn_confirm), (dialog, which) -> onBioDialogConfirm(dialog, which))
                    .setCancelable(false)
                    .create();

            myAlertDialog.show();
            Button yesButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Keeps the confirm label's own casing instead of the theme's all-caps style.
            yesButton.setAllCaps(false);
        }
    }

    /**
     * Posts the stored FCM token with a signature to the bio-login endpoint. On HTTP 200 with body
     * status 200 the page's bioLoginProcess script runs; any other body status shows a not-found
     * dialog.
     */
    public void loginWithBiometric() {
        try {
            String fcmTokenCont = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");

            // The body carries the URL-encoded token, while the signature covers the raw token
            // followed by the API secret.
            String encodedFcmToken = URLEncoder.encode(fcmTokenCont, "UTF-8");

            //[Signature Value]
            String signature = ViewModelHub.getInstance().signText(fcmTokenCont + ApiConfig.INSTANCE.getSecret());

            JSONObject jsonfcmTokenCont = new JSONObject();
            jsonfcmTokenCont.put("fcmTokenCont", encodedFcmToken);
            jsonfcmTokenCont.put("signature", signature);

            ApiConfig.INSTANCE.getApiService().bioLogin(jsonfcmTokenCont.toString()).enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    try {
                        // A non-200 HTTP code is only logged, and no dialog is shown.
                        if(response.code() == 200) {
                            JsonObject bloginResultVO = response.body();
                            JSONObject jsonObject = new JSONObject(bloginResultVO.toString());

                            if(new StatusResponse(jsonObject).status == 200) {
                                AppLog.debug("!!!Success!!!!");
                                // The web view may not have been looked up yet, so it is found
                                // before the script runs.
                                if(webView == null) {
                                    findMainWebView();
                                }
                                webView.loadUrl("javascript:shop.login.bioLoginProcess();");

                            } else {
                                AppLog.error(response.body().toString());
                                if (!isFinishing()) {
                                    AlertDialog myAlertDialog = new AlertDialog.Builder(MainAct.this)
                                            .setTitle(ViewModelHub.getInstance().getString(R.string.dialog_title))
                                            .setMessage(ViewModelHub.getInstance().getString(R.string.bio_login_not_found))
                                            .setPositiveButton(ViewModelHub.getInstance().getString(R.string.btn_confirm),
                                                    (dialog, which) -> onNotFoundConfirm(dialog, which))
                                            .setCancelable(false)
                                            .create();

                                    myAlertDialog.show();
                                    Button yesButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    yesButton.setAllCaps(false);
                                }
                            }
                        } else {
                            AppLog.debug(response.body().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private static void onNotFoundConfirm(DialogInterface dialog, int which) {

                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    AppLog.error("failed.....", t.getMessage());
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Scans each child of the main container for the main_webview id and caches the first WebView
     * found. If none matches, the field keeps its previous value.
     */
    void findMainWebView() {
        int childCnt = binding.mainContainer.getChildCount();
        for(int i = 0; i < childCnt; i++){
            View tmpMainFrame = binding.mainContainer.getChildAt(i);
            View tmpWebView = tmpMainFrame.findViewById(R.id.main_webview);
            if(tmpWebView instanceof WebView){
                webView = (WebView) tmpWebView;
                AppLog.info("[getMainWebView][TAG]: " + tmpWebView.getTag());
                break;
            }
        }
    }
    /**
     * Stores the callback, then launches either the camera directly or a chooser whose main intent
     * picks images or videos, with extra camera and video entries. The result comes back under
     * request 2002.
     */
    @SuppressLint("IntentReset")
    public void openFileChooser(ValueCallback<Uri[]> callback, boolean isCamera) {
        fileCallbackArray = callback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every call targets the same camera_img.png in internal storage, shared through the
        // package's FileProvider authority, so a new capture overwrites the last one.
        File imagePath = new File(getFilesDir(), "camera_img.png");
        cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", imagePath);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        Intent fileSelectionIntent;
        if (!isCamera) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/* video/*");

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            // Initial intents appear as extra chooser entries next to the apps that handle
            // pickIntent.
            Intent[] intentArray = { takePictureIntent, takeVideoIntent };

            fileSelectionIntent = new Intent(Intent.ACTION_CHOOSER);
            fileSelectionIntent.putExtra(Intent.EXTRA_TITLE, " ");
            fileSelectionIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            fileSelectionIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        } else
            fileSelectionIntent = takePictureIntent;

        startActivityForResult(fileSelectionIntent, 2002);
    }

    /**
     * Sends the Y or N setting with the signed FCM token; the loading overlay shown here is hidden
     * in both callbacks. On HTTP 200 with body status 200 the choice is saved, and the
     * confirmation dialog appears when the UserData reports bio use.
     */
    public void updateBioLogin(boolean isBioUse) {
        showLoading(true, "");
        try {
            String fcmTokenCont = AppCore.holder.getInstance().getPrefs().getString("FCM_TOKEN");

            String encodedFcmToken = URLEncoder.encode(fcmTokenCont, "UTF-8");

            //[Signature Value]
            String signature = ViewModelHub.getInstance().signText(fcmTokenCont + ApiConfig.INSTANCE.getSecret());

            String bioUse;
            if(isBioUse) {
                bioUse = "Y";
            }else {
                bioUse = "N";
            }

            JSONObject jsonfcmTokenCont = new JSONObject();
            jsonfcmTokenCont.put("fcmTokenCont", encodedFcmToken);
            jsonfcmTokenCont.put("bioUseYn", bioUse);
            jsonfcmTokenCont.put("signature", signature);

            ApiConfig.INSTANCE.getApiService().updateBioUse(jsonfcmTokenCont.toString()).enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    AppLog.debug("!!!response.code() = " + response.code() + "!!!!");

                    // UserData is filled from the requested value, not from the response body, so
                    // what gets saved is what was sent.
                    UserData userData = new UserData();
                    userData.setBioUseYn(bioUse);

                    try {
                        if(response.code() == 200) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());

                            AppLog.debug(response.body().toString());

                            if(new StatusResponse(jsonObject).status == 200) {
                                AppLog.debug("!!!Success!!!!");
                                Prefs.saveBioUseYn(userData.bioUseYn);

                                if (userData.isBioUse) {
                                    showBioLoginDialog();
                                }
                            }

                        }else {
                            AppLog.error("!!!error!!!!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error("!!!Exception!!!!");
                        AppLog.error(e.toString());
                    }

                    showLoading(false, "");
                }

                @Override
                public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                    AppLog.error("failed.....", t.getMessage());

                    showLoading(false, "");
                }

            });
        }catch (Exception e) {
            e.printStackTrace();
            AppLog.error("!!!Exception!!!!");
            AppLog.error(e.toString());
        }
    }

    /**
     * Hiding leaves the old text in place; the next show replaces it.
     */
    public void showLoading(final boolean isShowLoading, String loadingText) {
        if (isShowLoading) {
            binding.loadingLayout.setVisibility(View.VISIBLE);
            binding.loadingText.setText(loadingText);
            ViewModelHub.getInstance().startLoading(binding.loadingImage);
        } else {
            binding.loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The launch link is read first, initLocale stores the locale that startMain's dialogs read,
     * and startMain builds the controller last.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.main_act);

        String targetLink = extractUrlFromIntent(MainAct.this.getIntent());

        AppLog.info("[mFirebaseAnalytics] " + FirebaseAnalytics.getInstance(this));

        // Facebook SDK initialization finishes here in initViews, ahead of the deferred app-link
        // fetch in onResume.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        //앱 열기
        AppsFlyerLib.getInstance().logEvent(this, "af_open", null);

        // Results arrive in onDeepLinkResult, which loads web links into the main web view.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> onDeepLinkResult(deepLinkResult));

        initLocale();

        startMain(targetLink);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        DebugLog.log("onActivityResult " + requestCode + ", " + resultCode);

        // Request 2002 comes from openFileChooser; request 2001 feeds the single-URI callback.
        switch (requestCode) {
            case 10000:
                // After the FCM token is sent, a rooted device gets a non-cancelable dialog whose
                // only button finishes the activity.
                presenter.sendFcmToken();

                if (isDeviceRooted() && !isFinishing()) {
                    AlertDialog myAlertDialog = new AlertDialog.Builder(MainAct.this)
                            .setTitle(ViewModelHub.getInstance().getString(R.string.dialog_title))
                            .setMessage(ViewModelHub.getInstance().getString(R.string.rooting_inform_msg))
                            .setPositiveButton(ViewModelHub.getInstance().getString(R.string.btn_confirm),
                                    (dialog, which) -> onRootDialogConfirm(dialog, which))
                            .setCancelable(false)
                            .create();

                    myAlertDialog.show();
                    Button yesButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    yesButton.setAllCaps(false);
                }
                break;
            case 2001:
                if (resultCode != RESULT_OK) {
                    break;
                }

                if (fileCallback == null) {
                    break;
                }

                Uri result = intent == null ? null : intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
                break;
            case 2002:
                // On cancel, both pending callbacks receive null and are cleared, which lets the
                // web page's file input be used again.
                if (resultCode != RESULT_OK) {
                    if (fileCallbackArray != null) {
                        fileCallbackArray.onReceiveValue(null);
                        fileCallbackArray = null;
                    }

                    if (fileCallback == null) {
                        break;
                    }
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                    break;
                }

                if (fileCallbackArray == null) {
                    break;
                }

                // A null intent is replaced with an empty one, so the camera URI can be attached
                // below and parseResult still receives an intent.
                if (intent == null) {
                    intent = new Intent();
                }

                // Without returned data the picture was taken with the camera
                if (intent.getData() == null) {
                    intent.setData(cameraImageUri);
                }

                DebugLog.log(intent.getData().toString());

                // With RESULT_OK, parseResult builds the array from the intent's data, which is
                // the picked item or the camera file.
                fileCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileCallbackArray = null;

                break;
        }
    }

    /**
     * On the base URL, back first pops fragment back-stack entries and then needs two presses
     * within backPressInterval to close every activity in the task. On any other page it goes back
     * in web history.
     */
    @Override
    public void onBackPressed() {
        WebViewFragment fragment = (WebViewFragment) presenter.fragment;

        DebugLog.log(fragment.binding.webView.getUrl());
        DebugLog.log(fragment.binding.webView.getOriginalUrl());

        String mainUrl = ApiConfig.INSTANCE.getBaseUrl();
        // This is an exact string match, so the base page with a query or a fragment counts as
        // another page and goes back in history.
        if (fragment.binding.webView.getUrl().equals(mainUrl)) {
            if (getSupportFragmentManager().getBackStackEntryCount()  > 0) {
                super.onBackPressed();
            } else {
                long currentTime = System.currentTimeMillis();

                // Say a press at 10,000 ms shows the toast and is recorded. A press at 11,500 ms
                // gives a gap of 1,500, within 2,000, and exits; one at 12,500 ms gives 2,500 and
                // shows the toast again. A negative gap from a clock change also just shows the
                // toast.
                long gapTime = currentTime - lastBackPressTime;
                if (0 <= gapTime && backPressInterval >= gapTime) {
                    ActivityCompat.finishAffinity(this);
                } else {
                    lastBackPressTime = currentTime;

                    String appLang = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
                    String backLabel = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.toast_label, appLang);

                    Toast toast = Toast.makeText(getApplicationContext(), backLabel, Toast.LENGTH_SHORT);

                    toast.show();
                }
            }
        } else {
            fragment.binding.webView.goBack();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        AppLog.error("<= [onNewIntent] => ");

        if(webView == null){
            findMainWebView();
        }

        // The link goes through the same extraction as at launch and reaches the web view as an
        // INTENT_LINK_MESSAGE. An empty result sends nothing.
        String strParam = extractUrlFromIntent(intent);

        if (strParam != null && strParam.length() != 0) {
            AppLog.info("[Link][" + strParam + "]");

            Message linkMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_LINK_KEY, strParam);
            linkMessage.what = INTENT_LINK_MESSAGE;
            linkMessage.setData(bundle);
            sendMessage(linkMessage, webView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.error("[onPause]");
        // Braze in-app messages show only while the activity is registered, that is, between
        // onResume and onPause.
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
        // Flushing writes in-memory cookies to storage, so the web session survives if the process
        // is killed while paused.
        CookieManager.getInstance().flush();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this);

        // Not created while airplane mode is on
        if (presenter != null) {
            // The push permission state is re-sent on every resume, so a change made in system
            // settings is picked up.
            presenter.updatePushPermission(isNotificationEnabled());
        }

        // The deferred Facebook app link is fetched only on the first resume of this instance. The
        // flag is set afterwards whatever the fetch returns.
        if(!facebookLinkHandled){
            AppLinkData.fetchDeferredAppLinkData(MainAct.this, appLinkData -> onFacebookDeepLink(appLinkData));
        }

        facebookLinkHandled = true;
    }

    /**
     * Held per instance, so a recreated activity fetches the deferred link again.
     */
    boolean facebookLinkHandled = false;

    /**
     * Maps BIO_LOGIN_MESSAGE to biometric login, -200 to enabling bio use and -100 to
     * authenticate(true). It also handles the two link messages this activity builds itself;
     * unknown codes are ignored.
     */
    @Override
    public void handleWebMessage(Message message, WebView webView) {
        switch (message.what) {
            case BIO_LOGIN_MESSAGE:
                loginWithBiometric();
                break;
            case -200:
                updateBioLogin(true);
                break;
            case -100:
                authenticate(true);
                break;
            case FB_DEEP_LINK_MESSAGE: {
                Bundle data = message.getData();
                if (data == null) {
                    break;
                }
                String fbDeepLink = data.getString(FB_DEEP_LINK_KEY);
                if (fbDeepLink != null) {
                    if(webView != null) {
                        String old_scheme = getString(R.string.app_scheme_old);
                        String new_scheme = getString(R.string.app_scheme_new);

                        String replaceScheme = "";
                        if(fbDeepLink.startsWith(old_scheme)){
                            replaceScheme = getString(R.string.app_scheme_old) + "://";
                        }else{
                            replaceScheme = getString(R.string.app_scheme_new) + "://";
                        }

                        fbDeepLink = fbDeepLink.replaceFirst(replaceScheme, "https://");

                        // Only http, https or schemeless results are loaded, and they go into the
                        // webView parameter rather than the field.
                        if (isWebUrl(fbDeepLink)) {
                            webView.loadUrl(fbDeepLink);
                        }
                    }
                }
                break;
            }
            case INTENT_LINK_MESSAGE: {
                Bundle data = message.getData();
                if (data == null) {
                    break;
                }
                String interLink = data.getString(INTENT_LINK_KEY);
                // Links here come from extractUrlFromIntent, so they are https rewrites or url
                // extras; isWebUrl checks them once more before loading.
                if (interLink != null && isWebUrl(interLink)) {
                    if(webView != null) {
                        webView.loadUrl(interLink);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
