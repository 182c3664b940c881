/*
 * Drives the main screen's WebViewClient and checks what it does on each navigation, page start,
 * certificate error and page finish. Each test calls start() first. start() opens the main
 * activity, takes the client registered on its WebView and clears the activity started at launch,
 * so later getNextStartedActivity calls see only what the test's own URL caused. route() passes
 * one URL through shouldOverrideUrlLoading and returns the intent that started, or null when the
 * URL stays in the WebView. The shared AppHost is stopped after every test.
 */
package app.webbridge;

import static host.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.*;
import android.provider.Settings;
import android.view.View;
import android.webkit.*;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import api.ApiConfig;
import host.*;
import util.ViewModelHub;

@RunWith(RobolectricTestRunner.class)
public class AppWebViewClientTest {
    private final AppHost host = new AppHost();
    private final String base = ApiConfig.INSTANCE.getBaseUrl();
    private MainAct main;
    private WebView webView;
    private WebViewClient client;

    @After
    public void stop() {
        host.stop();
    }

    private void start() {
        main = main(null, null).get();
        webView = webView(main);
        client = shadowOf(webView).getWebViewClient();
        // Clears the activity the launch itself started; without this, the first route() call
        // would return that activity instead of the one the URL caused.
        shadowOf(main).getNextStartedActivity();
    }

    /** What the app started for the URL the WebView offered, or null. */
    private Intent route(String url) {
        // A dynamic proxy stands in for WebResourceRequest: only getUrl answers and every other
        // method returns null, so the client has to decide from the URL alone.
        WebResourceRequest request = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        // The client is expected to claim every URL, including the ones it then loads into the
        // WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, request));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksGoToTheirAppsOrTheWebView() {
        start();
        String[] urls = {"sms:1", "tel:1", "mailto:a@b.c", "ispmobile://p", "smartxpay-transfer://x", "lguthepay://x",
                "market://details?id=a.b", "https://www.facebook.com/oy"};
        // Only the first three URLs get these actions, chosen by i < 3; every later URL is
        // expected as ACTION_VIEW with the same data string.
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_DIAL, Intent.ACTION_SENDTO};
        for (int i = 0; i < urls.length; i++) {
            Intent started = route(urls[i]);
            assertEquals(i < 3 ? actions[i] : Intent.ACTION_VIEW, started.getAction());
            assertEquals(urls[i], started.getDataString());
        }
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(katana);
        assertEquals("fb://page/oy", route("https://www.facebook.com/oy").getDataString());
        // Neither the shop's own pages nor foreign https pages start an activity; both are loaded
        // into the WebView instead.
        for (String url : new String[] {base + "product/1", "https://elsewhere.example/x"}) {
            assertNull(route(url));
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        }
        assertEquals("zxing://scan/", route("intent://scan/#Intent;scheme=zxing;package=com.zx;end").getDataString());
    }

    @Test
    public void pageStartSetsCookiesAndAsksForBiometrics() {
        biometricsAvailable();
        start();
        CookieManager cookies = CookieManager.getInstance();
        String product = base + "product/1";
        cookies.setCookie(product, "FOSID=1");
        // onPageStarted adds the app version and a biometric flag to the cookies for the page's
        // URL, alongside the cookie already set there.
        client.onPageStarted(webView, product, null);
        assertTrue(cookies.getCookie(product).contains("appVersion=1.0.0"));
        assertTrue(cookies.getCookie(product).contains("biometricAuth=1"));
        // With biometric use saved as Y, starting the trackorder page brings up the biometric
        // prompt.
        pref("BIO_USE_YN", "Y");
        client.onPageStarted(webView, base + "member/trackorder", null);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void untrustedCertificateOnlyCancels() {
        start();
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("shop", "unknown", new java.util.Date(), new java.util.Date()), base));
        // The dialog shows the SSL message and a cancel button only. The texts are joined with
        // bars, so any extra button, such as one to proceed, would change this string.
        assertEquals(text(R.string.ssl_error, "") + "|" + text(R.string.btn_cancel, "") + "|", dialogText());
        click(text(R.string.btn_cancel, ""));
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());
    }

    @Test
    public void pageFinishPromptsForMarketingPush() {
        start();
        pref("FCM_TOKEN", "tok:web");
        // The parent of the loading image is the view that showLoading toggles.
        View loading = (View) main.findViewById(R.id.loading_image).getParent();
        main.showLoading(true, "");
        client.onPageFinished(webView, base + "member/login");
        assertEquals(View.GONE, loading.getVisibility());
        // The login page hides the loading view but must not mark the marketing-push prompt as
        // shown.
        assertEquals("", pref("IS_MARKETING_PUSH_PERMISSION_ALERT_FIRST"));
        client.onPageFinished(webView, base);
        assertTrue(until(() -> dialogText().contains(text(R.string.mbr_push_induce_body2, ""))));
        click(text(R.string.mbr_push_induce_agree, ""));
        assertTrue(until(() -> dialogText().contains(ViewModelHub.getInstance().getPrefix() + text(R.string.agree_dialog_label, ""))));
        click(text(R.string.btn_confirm, ""));
        // The agreement reaches the stub once the push permission is reported as granted; the
        // record for the token then holds Y.
        bridge(main).updatePushPermission(true);
        assertTrue(until(() -> "Y".equals(record("tok:web").get("PUSH_RECV_YN").getAsString())));
        // After the member prompt has been answered and notifications are turned off, finishing
        // the home page again shows no dialog within 200 ms.
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        client.onPageFinished(webView, base);
        AppHost.settle(200);
        assertEquals("", dialogText());
        // With the first-alert flag set, the general push prompt appears instead, and agreeing
        // opens the system's notification settings for the app.
        pref("IS_MARKETING_PUSH_PERMISSION_ALERT_FIRST", "TRUE");
        client.onPageFinished(webView, base);
        assertTrue(until(() -> dialogText().contains(text(R.string.cm_push_induce_body2, ""))));
        click(text(R.string.cm_push_induce_agree, ""));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
