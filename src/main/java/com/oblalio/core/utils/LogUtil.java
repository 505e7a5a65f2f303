package com.oblalio.core.utils;

import android.util.Log;

/**
 * SDK log; d is shown only while the log is enabled (the "debug" setting).
 */
public class LogUtil {

    private static final String TAG = "oblalio";
    /**
     * Starts enabled, so d logs until disableLog is called; w and e always log.
     */
    private static boolean sEnabled = true;

    public static void enableLog() {
        sEnabled = true;
    }

    public static void disableLog() {
        sEnabled = false;
    }

    public static void d(String msg) {
        if (sEnabled) {
            // String.valueOf turns a null message into "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
