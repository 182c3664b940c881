/*
 * Static logging under the tag "DebugLog", except the two methods that take their own tag; many
 * names are aliases, such as log, d and debug at debug level, and error and debugError at error
 * level.
 */
package util;

import android.util.Log;

import java.util.Arrays;

/** Debug log, on android.util.Log; a null message is logged as "null". */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void log(String msg) { Log.d(TAG, String.valueOf(msg)); }

    /**
     * Passing the throwable as well makes Log add its stack trace.
     */
    public static void log(Throwable t) { Log.d(TAG, String.valueOf(t), t); }

    public static void log(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    /**
     * The values are shown as one bracketed list, so ("a", 1) logs "[a, 1]".
     */
    public static void logWithTag(String tag, Object... values) { Log.d(tag, Arrays.toString(values)); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void debug(String title, String msg) { Log.d(TAG, title + " " + msg); }

    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void info(String title, String msg) { Log.i(TAG, title + " " + msg); }

    public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void debugError(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void logError(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
}
