/*
 * Reads and writes boolean flags in a private SharedPreferences file named oblalio_sdk; a key that
 * was never written reads as false.
 */
package com.oblalio.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("oblalio_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
