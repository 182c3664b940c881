/*
 * Handles browser-level callbacks for the main WebView: popup windows, JavaScript alert and
 * confirm dialogs, and file pickers. Popups get a new WebView configured like the main one, with
 * the same MainWebController exposed to scripts and this package's chrome and page clients
 * attached. Dialog buttons are labelled in the locale stored in app prefs, and file choosing is
 * passed to MainAct once permissions are granted.
 */
package app.webbridge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import core.AppCore;
import util.DebugLog;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import com.garnotra.ec.pluseoliveyoung.app.main.MainWebController;

public class MainWebChromeClient extends WebChromeClient {
    private final MainAct activity;
    /**
     * Pending file-chooser callback; any one still set when a new chooser opens is answered with
     * null first.
     */
    public ValueCallback<Uri[]> fileUploadCallback;
    private final MainWebController bridge;
    private final WebView webView;
    public MainWebChromeClient(MainAct mainAct, WebView webView, MainWebController mainWebController) {
        this.activity = mainAct;
        this.webView = webView;
        this.bridge = mainWebController;
    }
    /**
     * Alert OK handler; confirming the JsResult releases the page script blocked on alert().
     */
    private static void acceptAlert(JsResult jsResult, DialogInterface dialogInterface, int which) {
        jsResult.confirm();
    }
    private static void acceptConfirm(JsResult jsResult, DialogInterface dialogInterface, int which) {
        jsResult.confirm();
    }
    /**
     * Confirm cancel handler, which makes the page's confirm() return false.
     */
    private static void rejectConfirm(JsResult jsResult, DialogInterface dialogInterface, int which) {
        jsResult.cancel();
    }
    @Override 
    public View getVideoLoadingProgressView() {
        return super .getVideoLoadingProgressView();
    }
    @Override
    public void onCloseWindow(WebView webView) {}
    @Override 
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        DebugLog.logWithTag("DUER", "isDialog", isDialog, "isUserGesture", isUserGesture, resultMsg);
        WebView newWebView = new WebView(webView.getContext());
        // Remote debugging of WebView content is switched on only for debuggable builds, and the
        // setting applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = newWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowContentAccess(false);
        settings.setTextZoom(100);
        String userAgentString = settings.getUserAgentString();
        DebugLog.log("userAgent : " + userAgentString);
        // Appends a device marker to the default user agent so the site can tell app traffic from
        // browser traffic.
        settings.setUserAgentString(userAgentString + "APP_DEVICE=APP_AOS;");
        // The popup gets the same controller under the "OyGlobal" name, so pages opened in it can
        // call the same native methods.
        newWebView.addJavascriptInterface(this.bridge, "OyGlobal");
        newWebView.setWebChromeClient(new MainWebChromeClient(this.activity, this.webView, this.bridge));
        // The main WebView also gets a fresh chrome client, which drops any state, such as a
        // pending file callback, held by this instance.
        this.webView.setWebChromeClient(new MainWebChromeClient(this.activity, this.webView, this.bridge));
        newWebView.setWebViewClient(new AppWebViewClient(this.activity, this.bridge));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }
    @Override 
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        String locale = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String localizedString = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_ok, locale);
        // The dialog cannot be cancelled, so the JsResult is always settled by the button, and
        // returning true tells the WebView the app is showing the dialog itself.
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton(localizedString, (dialog, which) -> acceptAlert(result, dialog, which)).setCancelable(false).create().show();
        return true;
    }
    @Override 
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        String locale = AppCore.holder.getInstance().getPrefs().getString("LOCALE");
        String confirmText = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_confirm, locale);
        String cancelText = OliveYoungGlobalApplication.Companion.getInstance().getLocalizedString(R.string.btn_cancel, locale);
        // Cancel is disabled so the page's confirm() always gets an answer from one of the two
        // buttons.
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton(confirmText, (dialog, which) -> {
            MainWebChromeClient.acceptConfirm(result, dialog, which);
        }).setNegativeButton(cancelText, (dialog, which) -> MainWebChromeClient.rejectConfirm(result, dialog, which)).setCancelable(false).create().show();
        return true;
    }
    @Override 
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Answering the earlier callback with null keeps an older chooser from leaving its page
        // waiting forever.
        if (this.fileUploadCallback != null) {
            this.fileUploadCallback.onReceiveValue(null);
            this.fileUploadCallback = null;
        }
        // Without the needed permissions the page gets a null result at once, and returning true
        // still marks the request as handled.
        if (!this.activity.checkAndRequestPermissions()) {
            filePathCallback.onReceiveValue(null);
            return true;
        }
        this.fileUploadCallback = filePathCallback;
        boolean isCaptureEnabled = fileChooserParams.isCaptureEnabled();
        this.activity.openFileChooser(this.fileUploadCallback, isCaptureEnabled);
        // The field is cleared after handing off, so only the activity delivers the chosen files
        // to this callback.
        this.fileUploadCallback = null;
        return true;
    }
}
