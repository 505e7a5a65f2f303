/*
 * Declares one hook per Activity lifecycle callback plus onActivityResult. Each hook takes the
 * activity except onActivityResult, which gets only the codes and the intent, so the matching
 * Activity methods must forward each event.
 */
package com.oblalio.core.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity lifecycle, forwarded to the SDK.
 */
public interface IActivityLifecycle {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
