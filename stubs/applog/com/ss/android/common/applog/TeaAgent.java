// Stand-in for an analytics SDK that no package registry serves; it only keeps and logs what it is told.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the config, the user id and the events in memory and logs each call; sends nothing.
 */
public class TeaAgent {

    private static final String TAG = "TeaAgent";
    private static TeaConfig sConfig;
    private static String sUserUniqueId;
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized void init(TeaConfig config) {
        sConfig = config;
        Log.i(TAG, "init " + config);
    }

    public static synchronized void setUserUniqueID(String id) {
        sUserUniqueId = id;
        Log.i(TAG, "user " + id);
    }

    public static synchronized void onResume(Context context) {
        sEvents.add("resume " + context.getClass().getName());
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        sEvents.add("pause " + context.getClass().getName());
        Log.i(TAG, "pause " + context.getClass().getName());
    }
}
