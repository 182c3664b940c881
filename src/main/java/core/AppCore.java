/*
 * Wraps the private "app_prefs" SharedPreferences in a PrefsEditor; callers reach it through the
 * static holder, which builds a new AppCore on every getInstance call.
 */
package core;

import android.content.Context;

import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;

import q2.PrefsEditor;

/**
 * The app's settings store. Every caller reaches it as {@code AppCore.holder.getInstance().getPrefs()}.
 */
public class AppCore {
    public static final Holder holder = new Holder();

    private final PrefsEditor prefs;

    private AppCore(Context context) {
        // Every AppCore makes its own PrefsEditor, but all of them read and write the one
        // "app_prefs" store.
        prefs = new PrefsEditor(context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE));
    }

    public PrefsEditor getPrefs() {
        return prefs;
    }

    public static class Holder {
        /** Built over the running application each time, so it never holds on to an old one. */
        public AppCore getInstance() {
            return new AppCore(OliveYoungGlobalApplication.Companion.getInstance());
        }
    }
}
