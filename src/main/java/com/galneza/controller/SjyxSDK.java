/*
 * A process-wide singleton that logs every pay result and passes it to the single listener the
 * host set. A later setResultListener replaces the earlier listener, and while none is set results
 * are only logged.
 */
package com.galneza.controller;

import com.galneza.utils.Logger;

/** Hands pay results to the host's listener. */
public class SjyxSDK {
    public interface ResultListener {
        void onResult(int code, String msg, int status);
    }

    private static final SjyxSDK INSTANCE = new SjyxSDK();
    private ResultListener resultListener;

    public static SjyxSDK getInstance() {
        return INSTANCE;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public void sendResult(int code, String msg, int status) {
        Logger.log("result " + code + " " + msg + " " + status);
        if (resultListener != null) resultListener.onResult(code, msg, status);
    }
}
