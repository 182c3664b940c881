/*
 * Launches the main activity as at app start, checks that its WebView loads the base URL, then
 * runs the intro it starts against the stub. The loop steps the looper and the fake clock and
 * presses the first button of any dialog that is showing. It stops when the intro finishes or
 * after 50 rounds. Afterwards the splash image URL and the first-activation flag must both be
 * saved in the preferences.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;

import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.intro.IntroAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import api.ApiConfig;
import core.AppCore;
import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void mainLoadsHomeThenTheIntroAsksTheStubAndFinishes() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        AppHost.settle(100);
        WebView webView = main.findViewById(R.id.main_webview);
        assertEquals(ApiConfig.INSTANCE.getBaseUrl(), shadowOf(webView).getLastLoadedUrl());

        // The activity that main starts next is expected to be the intro.
        ActivityController<? extends Activity> intro = AppHost.launchNext(main);
        assertTrue(intro.get() instanceof IntroAct);
        for (int i = 0; i < 50 && !intro.get().isFinishing(); i++) {
            AppHost.settle(50);
            AppHost.advance(100);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                // A first run ends on the permission dialog; its confirm finishes the intro.
                AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(0).performClick();
            }
        }
        assertTrue(intro.get().isFinishing());
        assertEquals(ApiConfig.INSTANCE.getBaseUrl() + "images/splash.png",
                AppCore.holder.getInstance().getPrefs().getString("SPLASH_IMG"));
        assertEquals("TRUE", AppCore.holder.getInstance().getPrefs().getString("FIRST_APP_ACTIVATION"));
    }
}
