/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.galneza.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "galneza";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
