/*
 * Feeds JSON messages to the page bridge's callback and checks their effect on saved preferences,
 * started activities and the stub's record for the device token. Each message has a type and an
 * optional param. The FCM token is saved before any call that reports to the server, because
 * record() looks the record up by that token.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import static host.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.setting.SettingsAct;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import api.ApiConfig;
import host.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void loginLogoutConfigLanguageAndShare() throws Exception {
        MainAct main = main(null, null).get();
        pref("FCM_TOKEN", "tok:bridge");
        MainWebController page = bridge(main);
        // Login saves the member type as the login state and reports the app version to the record
        // for the token.
        page.callback("{\"type\":\"login\",\"param\":{\"mbrTypeCode\":\"GOLD\"}}");
        assertEquals("GOLD", pref("IS_LOGIN"));
        assertTrue(until(() -> "1.0.0".equals(record("tok:bridge").get("APP_VER_CONT").getAsString())));
        page.callback("{\"type\":\"logout\"}");
        assertEquals("", pref("IS_LOGIN"));
        page.callback("{\"type\":\"login\",\"param\":{\"mbrTypeCode\":\"GOLD\"}}");
        // Leaving membership clears the login state the same way logout does.
        page.callback("{\"type\":\"mbrLeave\"}");
        assertEquals("", pref("IS_LOGIN"));
        WebView webView = webView(main);
        String current = ApiConfig.INSTANCE.getBaseUrl() + "product/1";
        // Starting a page makes it the current URL. config hands that URL to the settings screen
        // through the static targetUrl field, which the test reads by reflection.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, current, null);
        page.callback("{\"type\":\"config\"}");
        assertEquals(SettingsAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Field target = SettingsAct.class.getDeclaredField("targetUrl");
        target.setAccessible(true);
        assertEquals(current, target.get(null));
        // Each pair is the code the page sends and the locale that gets saved: jp and ko both give
        // ja, cn gives zh, and en stays en.
        String[][] langs = {{"jp", "ja"}, {"ko", "ja"}, {"cn", "zh"}, {"en", "en"}};
        for (String[] l : langs) {
            page.callback("{\"type\":\"setLang\",\"param\":{\"lang\":\"" + l[0] + "\"}}");
            assertEquals(l[1], pref("LOCALE"));
        }
        // share wraps a plain-text send intent in a chooser, and the text of that intent is the
        // whole param.
        page.callback("{\"type\":\"share\",\"param\":\"Look: https://shop/1\"}");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Look: https://shop/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bioUseSaveThenBiometricLogin() {
        biometricsAvailable();
        MainAct main = main(null, null).get();
        WebView webView = webView(main);
        pref("FCM_TOKEN", "tok:bio");
        // bioUseSave waits for a biometric prompt. After it succeeds, the choice is saved locally
        // and on the server, and a confirmation dialog appears.
        bridge(main).callback("{\"type\":\"bioUseSave\"}");
        AppHost.settle(50);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(until(() -> dialogText().contains(text(R.string.bio_login_on_msg, ""))));
        assertEquals("Y", pref("BIO_USE_YN"));
        assertEquals("Y", record("tok:bio").get("BIO_USE_YN").getAsString());
        click(text(R.string.btn_confirm, ""));
        String login = ApiConfig.INSTANCE.getBaseUrl() + "member/login";
        // Starting the login page asks for biometrics again, and success runs the page's bio login
        // function in the WebView.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, login, null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(until(() -> "javascript:shop.login.bioLoginProcess();".equals(shadowOf(webView).getLastLoadedUrl())));
        // With a token never saved through bioUseSave, the same success shows the not-found
        // message instead.
        pref("FCM_TOKEN", "tok:none");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, login, null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(until(() -> dialogText().contains(text(R.string.bio_login_not_found, ""))));
    }
}
