package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garnotra.ec.pluseoliveyoung.R;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.AndroidKeyStoreStandIn;
import stubs.ShopApiServer;

/**
 * Plays the device's part around the app under Robolectric, as Android would: installs the
 * manifest's providers and the keystore stand-in, starts the stub API server, launches the activities the app starts, lets time
 * pass, and describes what a screen shows.
 */
public class AppHost {
    /**
     * Started in the constructor and stopped only by stop.
     */
    public final ShopApiServer server;

    public AppHost() {
        // Android creates the manifest's content providers before any activity; Robolectric leaves
        // that to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Each test is a fresh process to the app: no Picasso left over with an earlier test's requests.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        AndroidKeyStoreStandIn.install();
        // The data path is relative, so it resolves against the test process's working directory.
        server = new ShopApiServer(8089, Paths.get("../stubs/data/shop.json"),
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.api_secret));
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until nothing is due, giving the stub server's replies time to arrive. */
    public static void settle(long millis) {
        // Driven by the wall clock: the looper is idled every 20 ms so that work posted from other
        // threads, such as HTTP callbacks, gets run. For example, settle(100) makes about five
        // rounds plus a final idle.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, and the loop carries on
                // until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on by the given time, running what falls due. */
    public static void advance(long millis) {
        // Unlike settle, this moves the looper's clock without any real waiting, so delayed posts
        // fall due but other threads get no time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the activity the given one asked for last, as Android would, or null. */
    public static ActivityController<? extends Activity> launchNext(Activity from) {
        // The next recorded start is consumed, so repeated calls return successive starts. An
        // intent without a component, such as an action-only system intent, gives null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            // The component's class must be loadable and be an Activity; otherwise asSubclass
            // throws ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new activity through create, start, post-create, resume and visible.
            return Robolectric.buildActivity(type, next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A text picture of the screen: the activity, its visible views, any dialog and web view URL. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + "\n");
        describe(activity.getWindow().getDecorView(), "  ", out);
        // Only the most recent dialog is looked at, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), "    ", out);
        }
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as a generated one, falls back to its number.
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "#" + view.getId();
            }
        }
        String text = "";
        if (view instanceof WebView) {
            text = " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = " \"" + ((TextView) view).getText() + "\"";
        }
        // A view is written only if it has an id or text, or is a Button. Its children are walked
        // either way, one indent deeper.
        if (!id.isEmpty() || !text.isEmpty() || view instanceof Button) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        // A WebView is a ViewGroup, but its inner views are skipped; its URL stands for it.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Every view below the root, for tests that look one up by type. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included, and results come in depth-first order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
