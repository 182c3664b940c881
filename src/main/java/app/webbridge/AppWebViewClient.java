/*
 * Handles page events and link clicks for the app's main WebView. Page start and finish push state
 * to MainWebController (the current URL, the progress indicator and the marketing-push check), and
 * set appVersion and biometricAuth cookies for the base host from ApiConfig. Link clicks are
 * sorted by scheme and host: phone, SMS, mail and payment schemes open external apps, a fixed list
 * of app and store patterns is decided by the controller, and web links load in the fragment's
 * WebView. Certificate errors show a blocking dialog whose only button cancels the load.
 */
package app.webbridge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.Browser;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import com.garnotra.ec.pluseoliveyoung.app.main.MainWebController;

import api.ApiConfig;
import util.AppLog;
import util.Prefs;
import util.DebugLog;
import util.ViewModelHub;

import webview.WebViewFragment;

import java.util.Objects;

public class AppWebViewClient extends WebViewClient {
    private final MainAct activity;
    private final MainWebController bridge;
    public AppWebViewClient(MainAct mainAct, MainWebController mainWebController) {
        this.activity = mainAct;
        this.bridge = mainWebController;
    }
    /**
     * Dialog callback for the SSL error prompt; it cancels the request, so the page with the bad
     * certificate never loads.
     */
    private static void rejectSslError(SslErrorHandler sslErrorHandler, DialogInterface dialogInterface, int which) {
        sslErrorHandler.cancel();
    }
    @Override 
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
    @Override 
    public void onPageFinished(WebView webView, String url) {
        // Flushes cookies to persistent storage so those set during the load survive a process
        // restart.
        CookieManager.getInstance().flush();
        // A null controller skips everything below, including the progress and permission updates.
        if (this.bridge == null) {
            return;
        }
        this.bridge.setProgressVisible(false, "");
        if (url != null) {
            ApiConfig config = ApiConfig.INSTANCE;
            // Only pages outside the account and member sections trigger the marketing-push check;
            // for example base plus "member/login" is skipped, while base plus "product/1" checks
            // it.
            if (!url.startsWith(config.getBaseUrl() + "myaccount") && !url.startsWith(config.getBaseUrl() + "member")) {
                this.bridge.checkMarketingPushPermission();
            }
        }
    }
    @Override 
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        AppLog.verbose("onPageStarted ==> " + url);
        if (this.bridge != null) {
            this.bridge.setUrl(url);
        }
        Uri uri = Uri.parse(url);
        String baseUrl = ApiConfig.INSTANCE.getBaseUrl();
        // Throws if no base URL is configured, before any host comparison.
        Objects.requireNonNull(baseUrl);
        Uri baseUri = Uri.parse(baseUrl);
        // Biometric login is prompted only on the base host's login or order-tracking path, and
        // only when the user has turned biometrics on in Prefs.
        if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(baseUri.getHost()) && Prefs.isBioEnabled() && ("/member/login".equals(uri.getPath()) || "/member/trackorder".equals(uri.getPath()))) {
            AppLog.verbose("onPageStarted ==> biometricPromptAuth");
            this.activity.authenticate(false);
        }
        if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(baseUri.getHost())) {
            // The cookie string is read once, before either set, so both checks below test the
            // header as it stood when the page started.
            String cookie = CookieManager.getInstance().getCookie(url);
            String versionCookie = "appVersion=" + ViewModelHub.getInstance().getAppVersion(this.activity);
            // A cookie is written only when the exact name=value pair is missing, so a changed
            // version or biometric state replaces the stored value.
            if (cookie == null || !cookie.contains(versionCookie)) {
                CookieManager.getInstance().setCookie(url, versionCookie);
            }
            // Reports to the site whether the device can authenticate right now, as "1" or "0".
            String biometricCookie = "biometricAuth=" + (this.activity.canAuthenticate() ? "1" : "0");
            if (cookie == null || !cookie.contains(biometricCookie)) {
                CookieManager.getInstance().setCookie(url, biometricCookie);
            }
        }
    }
    @Override 
    @SuppressLint({"WebViewClientOnReceivedSslError"})
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // No dialog is shown while the activity is missing or finishing, and the handler is left
        // unanswered.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        AppLog.debug("[onReceivedSslError] ==> " + sslError.toString());
        AppLog.debug("[onReceivedSslError] ==> " + sslError.getCertificate().getValidNotAfterDate().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(ViewModelHub.getInstance().getString(R.string.ssl_error));
        builder.setPositiveButton(ViewModelHub.getInstance().getString(R.string.btn_cancel), (dialogInterface, which) -> {
            AppWebViewClient.rejectSslError(sslErrorHandler, dialogInterface, which);
        });
        // The dialog cannot be dismissed by back or an outside tap, so the only way out is the
        // cancel button.
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Returning true means the app handled the URL and the WebView must not load it; false lets
     * the WebView load it itself.
     */
    @Override 
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String url = "";
        Uri uri;
        String errorMessage;
        try {
            url = webResourceRequest.getUrl().toString();
            AppLog.debug("[" + url + "]");
            uri = Uri.parse(url);
            errorMessage = "shouldOverrideUrlLoading error :: ";
        } catch (Exception e) {
            errorMessage = "url is null error :: " + url;
            AppLog.info(errorMessage);
            return false;
        }
        try {
            if (url.startsWith("sms:")) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                this.activity.startActivity(smsIntent);
                return true;
            } else if (url.startsWith("tel:")) {
                // A missing dialer is only logged, and the link still counts as handled.
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                    this.activity.startActivity(dialIntent);
                } catch (ActivityNotFoundException e) {
                    AppLog.debug("ActivityNotFoundException :: " + url);
                }
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                this.activity.startActivity(mailIntent);
                return true;
            } else if (url.startsWith("ispmobile")) {
                DebugLog.log("LOG..ISP URL ==> " + url);
                try {
                    Intent ispIntent = new Intent(Intent.ACTION_VIEW, uri);
                    ispIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    ispIntent.putExtra(Browser.EXTRA_APPLICATION_ID, this.activity.getPackageName());
                    this.activity.startActivityForResult(ispIntent, 0);
                } catch (ActivityNotFoundException e) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")));
                }
                return true;
            } else if (url.startsWith("smartxpay-transfer://")) {
                try {
                    Intent transferIntent = new Intent(Intent.ACTION_VIEW, uri);
                    transferIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    transferIntent.putExtra(Browser.EXTRA_APPLICATION_ID, this.activity.getPackageName());
                    this.activity.startActivityForResult(transferIntent, 0);
                } catch (ActivityNotFoundException e) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit")));
                }
                return true;
            } else if (url.startsWith("lguthepay")) {
                try {
                    this.activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);
                } catch (ActivityNotFoundException e) {
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow")));
                }
                // These substrings mark store, security and card app links; whether the WebView
                // may load them is left to the controller.
                return true;
            } else if (url.contains("market://") || url.endsWith(".apk") || url.contains("http://market.android.com") || url.contains("vguard") || url.contains("v3mobile") || url.contains("ansimclick") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://") || url.contains("smshinhancardusim://") || url.contains("hanaansim://") || url.contains("citiansimmobilevaccine://") || url.contains("droidxantivirus") || url.contains("market://details?id=com.shcard.smartpay") || url.contains("shinhan-sr-ansimclick://") || url.contains("lottesmartpay") || url.contains("com.ahnlab.v3mobileplus") || url.contains("mvaccine") || url.contains("http://m.ahnlab.com/kr/site/download") || url.contains("com.lotte.lottesmartpay") || url.contains("com.lcacApp") || url.contains("lotteappcard://") || url.contains("eftpay") || url.contains("cloudpay")) {
                    DebugLog.log("LOG.. app URL ==> " + url);
                    return this.bridge.canNavigateTo(url);
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    AppLog.info("LOG.. http URL ==> " + url);
                    try {
                        String baseUrl = ApiConfig.INSTANCE.getBaseUrl();
                        Objects.requireNonNull(baseUrl);
                        // Same-host links load in the fragment's own WebView instead of following
                        // the request, and a missing host throws into the catch below.
                        if (uri.getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                            ((WebViewFragment) this.bridge.fragment).binding.webView.loadUrl(url);
                        } else if (url.contains("facebook.com")) {
                            try {
                                String pageUrl = "fb://page" + uri.getPath();
                                DebugLog.log(pageUrl);
                                // Throws when that package is not installed, which sends the flow
                                // to the catch that opens the original web URL externally.
                                PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                AppLog.debug("[com.facebook.katana][versionCode] ==> " + packageInfo.versionCode);
                                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
                            } catch (Exception e) {
                                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        } else {
                            ((WebViewFragment) this.bridge.fragment).binding.webView.loadUrl(url);
                        }
                    } catch (Exception e) {
                        AppLog.debug("일반적인 url error :: " + url);
                    }
                    // Web links always count as handled, even when loading them failed.
                    return true;
                } else {
                    AppLog.info("LOG.. else url ==> " + url);
                    return this.bridge.canNavigateTo(url);
                }
        } catch (ActivityNotFoundException e) {
            // Any intent that no app resolves, from the branches without their own catch, is still
            // treated as handled.
            AppLog.debug("ActivityNotFoundException :: " + url);
            return true;
        } catch (Exception e) {
        }
        // Other exceptions fall through to here, logging the fixed message prefix and letting the
        // WebView load the URL.
        AppLog.info(errorMessage);
        return false;
    }
}
