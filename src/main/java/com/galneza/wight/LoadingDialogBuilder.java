/*
 * Collects the options for a LoadingDialog through chainable setters and applies them in build,
 * which creates a new dialog on each call. Unset options keep their defaults: cancelable, an empty
 * message, theme 0 and no key listener.
 */
package com.galneza.wight;

import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialogBuilder {
    private final Context context;
    private boolean cancelable = true;
    private String message = "";
    /**
     * 0 lets Dialog fall back to the context's default dialog theme.
     */
    private int theme;
    private DialogInterface.OnKeyListener listener;

    public LoadingDialogBuilder(Context context) {
        this.context = context;
    }

    public LoadingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoadingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public LoadingDialogBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public LoadingDialogBuilder setListener(DialogInterface.OnKeyListener listener) {
        this.listener = listener;
        return this;
    }

    public LoadingDialog build() {
        LoadingDialog dialog = new LoadingDialog(context, theme, message);
        dialog.setCancelable(cancelable);
        // A null listener leaves the dialog's key handling untouched.
        if (listener != null) dialog.setOnKeyListener(listener);
        return dialog;
    }
}
