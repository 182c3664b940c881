/*
 * Runs the intro screen against the shop stub and checks the splash image, the first-run
 * permission prompt, version updates and the offline retry. runOn() steps the looper and the fake
 * clock until the intro finishes or a dialog shows. It returns the fake time plus the real time
 * that passed, which lets the first test check a minimum display time. The version test starts its
 * own stub on a data file it rewrites between launches, stopping the shared host first, and stop()
 * shuts down both after every test.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import static host.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.*;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.main.intro.IntroAct;
import java.io.File;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import api.ApiConfig;
import host.AppHost;
import stubs.ShopApiServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final AppHost host = new AppHost();
    private ShopApiServer own;
    private Path data;

    @After
    public void stop() {
        host.stop();
        if (own != null) own.stop();
    }

    private static IntroAct intro() {
        return Robolectric.buildActivity(IntroAct.class).setup().get();
    }

    private static boolean drawnByPicasso(IntroAct intro) {
        return ((ImageView) intro.findViewById(R.id.intro_image)).getDrawable().getClass().getName()
                .equals("com.squareup.picasso.PicassoDrawable");
    }

    /** Runs until the intro ends or shows a dialog; the looper's plus the real time it took. */
    private static long runOn(IntroAct intro) {
        long start = SystemClock.uptimeMillis() + System.currentTimeMillis();
        // At most 60 rounds of 50 ms settling plus a 100 ms advance, so an intro that never ends
        // fails the test instead of hanging.
        for (int i = 0; i < 60 && !intro.isFinishing() && dialog() == null; i++) {
            AppHost.settle(50);
            AppHost.advance(100);
        }
        return SystemClock.uptimeMillis() + System.currentTimeMillis() - start;
    }

    @Test
    public void firstRunSavesTheImageAndAsksForPermissionsOnce() throws Exception {
        IntroAct first = intro();
        // The first launch does not draw the image with Picasso; the second launch, after the
        // image has been saved, does.
        assertFalse(drawnByPicasso(first));
        // On the first run the intro stays up for at least 1500 ms in total.
        assertTrue(runOn(first) >= 1500);
        File image = new File(first.getDir("imageDir", 0), "intro_image.jpeg");
        assertTrue(until(() -> image.length() > 0));
        assertEquals(ApiConfig.INSTANCE.getBaseUrl() + "images/splash.png", pref("SPLASH_IMG"));
        // The first button of the permission dialog finishes the intro and marks the first
        // activation.
        buttons().get(0).performClick();
        assertTrue(first.isFinishing());
        assertEquals("TRUE", pref("FIRST_APP_ACTIVATION"));
        IntroAct next = intro();
        runOn(next);
        assertTrue(next.isFinishing());
        assertTrue(drawnByPicasso(next));
        assertNull(dialog());
    }

    private void version(String force, String name) throws Exception {
        if (own == null) {
            data = Files.createTempDirectory("shop").resolve("shop.json");
            host.stop();
            own = new ShopApiServer(8089, data, ApiConfig.INSTANCE.getSecret());
            own.start();
        }
        // Each call rewrites the stub's data file, so the next intro reads the new version.
        Files.writeString(data, "{\"version\":{\"forceUpdate\":\"" + force + "\",\"versionName\":\"" + name + "\"}}");
    }

    @Test
    public void aNewerVersionGivesTheForcedOrOptionalUpdate() throws Exception {
        pref("FIRST_APP_ACTIVATION", "TRUE");
        String market = "market://details?id=" + AppHost.app().getPackageName();
        // A forced update to 1.0.1 shows a single button, which opens the store page for this
        // package and finishes the intro.
        version("Y", "1.0.1");
        IntroAct forced = intro();
        assertTrue(until(() -> dialog() != null));
        assertEquals(1, buttons().size());
        click("Update");
        assertEquals(market, shadowOf(forced).getNextStartedActivity().getDataString());
        assertTrue(forced.isFinishing());
        // An optional update shows the update label, and Later lets the intro continue and finish.
        version("N", "2.0");
        IntroAct optional = intro();
        assertTrue(until(() -> dialog() != null));
        assertTrue(dialogText().contains(AppHost.app().getString(R.string.update_dialog_label)));
        click("Later");
        runOn(optional);
        assertTrue(optional.isFinishing());
    }

    @Test
    public void withoutNetworkRetryAsksAgain() {
        ConnectivityManager cm = AppHost.app().getSystemService(ConnectivityManager.class);
        // Empty network capabilities make the device look offline, so the intro shows the network
        // error and saves no splash image until Retry is pressed.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        intro();
        AppHost.settle(300);
        assertTrue(dialogText().contains(AppHost.app().getString(R.string.network_error_dialog_label)));
        assertEquals("", pref("SPLASH_IMG"));
        click("Retry");
        assertTrue(until(() -> !pref("SPLASH_IMG").isEmpty()));
    }
}
