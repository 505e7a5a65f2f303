/*
 * Wraps three TeaAgent calls: user id on login, resume and pause. Each is forwarded only while
 * SdkInfo.isJrttAid is true, so callers can invoke them unconditionally. The flag is read on every
 * call, so a change takes effect on the next one.
 */
package com.oblalio.core.utils;

import android.app.Activity;

import com.oblalio.core.common.bean.SdkInfo;
import com.ss.android.common.applog.TeaAgent;

/**
 * Analytics events; they go to the analytics agent only when activation configured it.
 */
public class JrttUtil {

    public static void setLogin(String uid) {
        if (SdkInfo.getInstance().isJrttAid()) {
            TeaAgent.setUserUniqueID(uid);
        }
    }

    public static void onResume(Activity activity) {
        if (SdkInfo.getInstance().isJrttAid()) {
            TeaAgent.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (SdkInfo.getInstance().isJrttAid()) {
            TeaAgent.onPause(activity);
        }
    }
}
