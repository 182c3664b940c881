/*
 * Checks how the main activity chooses the URL its WebView loads, and how it reacts to back
 * presses, resumes and settings events. loaded() lets the looper settle before reading the
 * WebView's last loaded URL, so each assertion sees the result of the step before it. The push
 * test watches the saved LAST_PUSH_PERMISSION value and the stub record for the current token to
 * see when the permission is reported.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import static host.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import com.appsflyer.deeplink.*;
import com.facebook.applinks.AppLinkData;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import api.ApiConfig;
import host.*;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    private final AppHost host = new AppHost();
    private final String base = ApiConfig.INSTANCE.getBaseUrl();

    @After
    public void stop() {
        host.stop();
    }

    private static String loaded(MainAct main) {
        AppHost.settle(50);
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    @Test
    public void backGoesBackOrTwiceOnHomeCloses() {
        pref("LOCALE", "zh");
        MainAct main = main(null, null).get();
        WebView webView = webView(main);
        shadowOf(webView).pushEntryToHistory(base);
        shadowOf(webView).pushEntryToHistory(base + "product/1");
        // With history present, back goes back one page instead of closing.
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(base, webView.getUrl());
        // On the home page, the first back press only shows the toast. After 2100 ms the count
        // starts over, so the next press still does not finish, and only the press after that
        // closes the activity.
        main.onBackPressed();
        assertEquals(text(R.string.toast_label, "zh"), ShadowToast.getTextOfLatestToast());
        AppHost.settle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void linksLoadTheirUrl() throws Exception {
        assertEquals(base + "event/1", loaded(main(new Intent().putExtra("url", base + "event/1"), null).get()));
        // A javascript: URL passed in the extra is not loaded; the base URL is loaded instead.
        assertEquals(base, loaded(main(new Intent().putExtra("url", "javascript:alert(1)"), null).get()));
        assertEquals("https://shop.example/p/2", loaded(main(view("oyglobal://shop.example/p/2"), null).get()));
        ActivityController<MainAct> controller = main(view("oygapp://shop.example/p/3"), null);
        MainAct main = controller.get();
        assertEquals("https://shop.example/p/3", loaded(main));
        // A new intent sent to the running activity loads its URL as well.
        controller.newIntent(view("oygapp://shop.example/p/4"));
        assertEquals("https://shop.example/p/4", loaded(main));
        // The deep-link callbacks, called by name through call(), load the AppsFlyer deep link
        // value and the Facebook native URL the same way.
        call(main, "onDeepLinkResult", new DeepLinkResult(DeepLink.AFInAppEventType(new JSONObject().put("deep_link_value", base + "af")), null));
        assertEquals(base + "af", loaded(main));
        Bundle args = new Bundle();
        args.putString("com.facebook.platform.APPLINK_NATIVE_URL", "oyglobal://shop.example/fb");
        call(main, "onFacebookDeepLink", AppLinkData.createFromAlApplinkData(new Intent().putExtra("al_applink_data", args)));
        assertEquals("https://shop.example/fb", loaded(main));
    }

    private static String push(String token) {
        return record(token).get("PUSH_RECV_YN").getAsString();
    }

    @Test
    public void resumeSendsNotificationPermissionWhenChanged() {
        ActivityController<MainAct> controller = main(null, null);
        AppHost.settle(200);
        // Without a saved token nothing is reported, so no permission is stored.
        assertEquals("", pref("LAST_PUSH_PERMISSION"));
        pref("FCM_TOKEN", "tok:push");
        // Once a token is saved, the next resume reports the granted permission as Y and stores
        // TRUE.
        controller.pause().resume();
        assertTrue(until(() -> "TRUE".equals(pref("LAST_PUSH_PERMISSION"))));
        assertEquals("Y", push("tok:push"));
        pref("FCM_TOKEN", "tok:other");
        // A new token alone sends no new report while the stored permission is unchanged, so the
        // other token's record stays N.
        controller.pause().resume();
        AppHost.settle(300);
        assertEquals("N", push("tok:other"));
        // Turning notifications off is a change, so the next resume stores FALSE.
        shadowOf(AppHost.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        controller.pause().resume();
        assertTrue(until(() -> "FALSE".equals(pref("LAST_PUSH_PERMISSION"))));
        pref("LAST_PUSH_PERMISSION", "");
        MainWebController page = bridge(controller.get());
        // Two quick updates end with the last one: FALSE is stored and is still there after
        // everything settles.
        page.updatePushPermission(true);
        page.updatePushPermission(false);
        assertTrue(until(() -> "FALSE".equals(pref("LAST_PUSH_PERMISSION"))));
        AppHost.settle(300);
        assertEquals("FALSE", pref("LAST_PUSH_PERMISSION"));
    }

    @Test
    public void aReflashEventLoadsItsUrl() {
        MainAct main = main(null, null).get();
        // A settings event of the form REFLASH_DATA|url makes the main screen load that url.
        OliveYoungGlobalApplication.getInstance().getSettingsHolder().sendData("REFLASH_DATA|" + base + "preview");
        assertTrue(until(() -> (base + "preview").equals(loaded(main))));
    }
}
