/*
 * Shows a short toast through the application context, so callers need no Context of their own.
 */
package util;

import android.widget.Toast;

import com.garnotra.ec.pluseoliveyoung.app.OliveYoungGlobalApplication;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(String text) {
        Toast.makeText(OliveYoungGlobalApplication.Companion.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
