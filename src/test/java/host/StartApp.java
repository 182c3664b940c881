/*
 * Drives MainAct from a launcher start to the screen it opens next, printing AppHost's description
 * of each activity at every stage. The second activity is stepped until it finishes or the loop's
 * cap is hit, then its launch intent is handed back to MainAct as a canceled result so MainAct's
 * return path runs. The finally block stops the host even when a step throws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.garnotra.ec.pluseoliveyoung.app.main.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as its host does (README: "Run the app"). Robolectric launches MainAct,
 * the launcher activity, with the stub server up; the intro runs to its end (a first run's
 * permission dialog is confirmed, as a user would); each screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        AppHost host = new AppHost();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() carries MainAct through create, start and resume and makes it visible, so
            // its first screen is laid out before it is described.
            ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, launch).setup();
            AppHost.settle(300);
            System.out.println(AppHost.describe(main.get()));

            ActivityController<? extends Activity> intro = AppHost.launchNext(main.get());
            System.out.println(AppHost.describe(intro.get()));
            // The cap of 100 rounds keeps an intro that never finishes from hanging the run, and
            // the loop ends early once the intro is finishing.
            for (int i = 0; i < 100 && !intro.get().isFinishing(); i++) {
                AppHost.settle(100);
                AppHost.advance(100);
                // getLatestDialog keeps returning the last dialog even after it is dismissed, so
                // the isShowing check stops an already confirmed dialog from being clicked again.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println(AppHost.describe(intro.get()));
                    // The first Button found in the dialog's view tree is taken to be the
                    // confirming one.
                    AppHost.find(dialog.getWindow().getDecorView(), Button.class).get(0).performClick();
                }
            }
            System.out.println(AppHost.describe(intro.get()));

            // Passing the intro's own launch intent lets Robolectric match the request code
            // MainAct used when it started the intro, and then deliver RESULT_CANCELED with no
            // data to MainAct's onActivityResult.
            shadowOf(main.get()).receiveResult(intro.getIntent(), Activity.RESULT_CANCELED, null);
            AppHost.settle(300);
            System.out.println(AppHost.describe(main.get()));
        } finally {
            host.stop();
        }
    }
}
