/*
 * Drives the main screen's start-up under Robolectric through the Screens helpers: picking the
 * locale from the device, the airplane-mode dialog, and sending the FCM token to the stub server.
 * Each test gets a fresh AppHost, whose stub server is shut down after the test.
 */
package com.garnotra.ec.pluseoliveyoung.app.main;

import static host.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import com.garnotra.ec.pluseoliveyoung.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import host.*;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void anUnsetLocaleIsTakenFromTheDevice() {
        // Each row is the device language, the stored LOCALE, and the expected LOCALE. An empty
        // stored value takes ja or zh from the device, another language such as fr becomes en, and
        // a stored zh wins over a ja device.
        String[][] cases = {{"ja", "", "ja"}, {"zh", "", "zh"}, {"fr", "", "en"}, {"ja", "zh", "zh"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            pref("LOCALE", c[1]);
            // No intent and no token, so only the launch runs.
            main(null, null);
            assertEquals(c[2], pref("LOCALE"));
        }
    }

    @Test
    public void airplaneModeDialogFinishes() {
        // MainAct reads it via Settings.System.
        Settings.System.putInt(AppHost.app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        pref("LOCALE", "ja");
        MainAct main = main(null, null).get();
        assertTrue(dialogText().contains(text(R.string.airplane_error_dialog_label, "ja")));
        click(text(R.string.btn_ok, "ja"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTokenIsSentAndAgainWhenTheIntroReturns() {
        MainAct main = main(null, "tok:main/1").get();
        assertEquals("tok:main/1", pref("FCM_TOKEN"));
        // Registration reaches the stub server asynchronously, so until polls the server's record
        // of the token for up to about ten seconds.
        assertTrue(until(() -> "1.0.0".equals(record("tok:main/1").get("APP_VER_CONT").getAsString())));
        ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10000, intro.requestCode);
        // Cancelling the intro (request 10000) leads to the token-registered toast, and then to
        // the rooting notice, whose confirm button finishes the activity.
        shadowOf(main).receiveResult(intro.intent, Activity.RESULT_CANCELED, null);
        assertTrue(until(() -> "token registered".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialogText().contains(text(R.string.rooting_inform_msg, "")));
        click(text(R.string.btn_confirm, ""));
        assertTrue(main.isFinishing());
    }
}
