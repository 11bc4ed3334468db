/*
 * Stores one string preference through apply, which updates memory at once and writes to disk
 * asynchronously without reporting failure.
 */
package app.tasks;

import android.content.SharedPreferences;

public final class PreferencesHelper {
    public static void putStringPref(final SharedPreferences prefs, final String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
