/*
 * Wraps one SharedPreferences file, app_preferences, behind static string get, set and remove
 * calls, all going through the field that init assigns.
 */
package com.alririo.team.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single string values kept in the app's preferences file. MainActivity calls init at start.
 */
public class PreferencesUtils {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void setStringSinglePref(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static String getStringSinglePrefs(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void removeSinglePref(String key) {
        // Removing a missing key changes nothing.
        preferences.edit().remove(key).apply();
    }

}
