/*
 * Gives string get and put over one SharedPreferences.
 */
package q2;

import android.content.SharedPreferences;

/** String settings over SharedPreferences; an unset key reads as "". */
public class PrefsEditor {
    private final SharedPreferences prefs;

    public PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        prefs.edit().putString(key, value).apply();
    }
}
