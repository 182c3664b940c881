/*
 * Static logging methods that all write under the one tag "AppLog"; many names are aliases at one
 * level, such as log and debug for debug, i and info for info, and e, error and logError for
 * error.
 */
package util;

import android.util.Log;

/** The app's log, on android.util.Log; a null message is logged as "null". */
public final class AppLog {
    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void log(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void verbose(String msg) { Log.v(TAG, String.valueOf(msg)); }

    public static void warn(String msg) { Log.w(TAG, String.valueOf(msg)); }

    /**
     * Two-part forms join title and message with a space, and a null part shows as "null" through
     * concatenation.
     */
    public static void warn(String title, String msg) { Log.w(TAG, title + " " + msg); }

    public static void logWarning(String title, String msg) { Log.w(TAG, title + " " + msg); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void error(String title, String msg) { Log.e(TAG, title + " " + msg); }

    public static void logError(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
