package com.oblalio.core;

import android.app.Application;
import android.content.Context;

/**
 * The application class; keeps the application context for code that has no other context.
 */
public class UnionApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until onCreate runs, and stays null unless the manifest names this class as
        // the application.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
