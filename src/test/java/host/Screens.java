/*
 * Static helpers that the screen tests import. main launches MainAct and feeds it a token through
 * call, while text and pref read localized strings and stored prefs. dialog, dialogText, buttons
 * and click work on the latest showing dialog. until polls through AppHost.settle, and record asks
 * the stub server for a device record through the app's own API client.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.webkit.WebView;
import android.widget.*;
import com.garnotra.ec.pluseoliveyoung.R;
import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;
import com.garnotra.ec.pluseoliveyoung.app.main.*;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import java.lang.reflect.Method;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import api.ApiConfig;
import core.AppCore;
import util.ViewModelHub;

/** Starts the main screen as the device does; reads dialogs, prefs and the stub server. */
public final class Screens {
    private Screens() {
    }

    /** Launches MainAct with the intent and, as Firebase would, hands it the FCM token (when given). */
    public static ActivityController<MainAct> main(Intent intent, String token) {
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class, intent).setup();
        AppHost.settle(50);
        // With a null token the FCM callback is never made, which leaves start-up to run alone.
        if (token != null) {
            // Tasks.forResult gives an already completed Task, so the method sees the token as
            // ready at once.
            call(main.get(), "onFcmTokenResult", Tasks.forResult(token));
        }
        return main;
    }

    /** Calls the target's own one-argument method, as the SDK holding it would. */
    public static void call(Object target, String name, Object arg) {
        try {
            // The first declared method with that name is taken, whatever its parameters.
            // Inherited methods are not searched, and a missing name makes get() throw
            // NoSuchElementException.
            Method m = Arrays.stream(target.getClass().getDeclaredMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
            m.setAccessible(true);
            m.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void biometricsAvailable() {
        ((ShadowBiometricManager) Shadow.extract(AppHost.app().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
    }

    public static WebView webView(Activity main) {
        return main.findViewById(R.id.main_webview);
    }

    public static MainWebController bridge(Activity main) {
        return (MainWebController) shadowOf(webView(main)).getJavascriptInterface("OyGlobal");
    }

    public static String text(int resId, String lang) {
        return OliveYoungGlobalApplication.getInstance().getLocalizedString(resId, lang);
    }

    public static String pref(String key) {
        return AppCore.holder.getInstance().getPrefs().getString(key);
    }

    public static void pref(String key, String value) {
        AppCore.holder.getInstance().getPrefs().putString(key, value);
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as no dialog at all.
        return d != null && d.isShowing() ? d : null;
    }

    public static String dialogText() {
        StringBuilder out = new StringBuilder();
        // Each shown, non-empty text is followed by |, so contains checks run against one string;
        // with no dialog the result is empty.
        for (TextView t : dialog() == null ? List.<TextView>of() : AppHost.find(dialog().getWindow().getDecorView(), TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) {
                out.append(t.getText()).append('|');
            }
        }
        return out.toString();
    }

    public static List<Button> buttons() {
        // Needs a showing dialog; with none, dialog() is null and this throws
        // NullPointerException.
        return AppHost.find(dialog().getWindow().getDecorView(), Button.class);
    }

    public static void click(String button) {
        for (Button b : buttons()) {
            if (b.getText().toString().equals(button)) {
                b.performClick();
                // A short settle lets the click's effects run before the caller checks them.
                AppHost.settle(20);
                return;
            }
        }
        // The failure names the missing button and lists the dialog's texts.
        throw new AssertionError(button + " not in " + dialogText());
    }

    /** Settles until the condition holds (at most ~10 s). */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppHost.settle(50);
        }
        // Returns the final check instead of asserting, so callers wrap it in assertTrue.
        return condition.getAsBoolean();
    }

    /** The stub server's record of the token (GET api/device). */
    public static JsonObject record(String token) {
        try {
            // The signature is made from the token followed by the API secret, through the app's
            // own signText. The record is the reply's data object.
            String sig = ViewModelHub.getInstance().signText(token + ApiConfig.INSTANCE.getSecret());
            return ApiConfig.INSTANCE.getApiService().deviceInfo(token, sig).execute().body().getAsJsonObject("data");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
