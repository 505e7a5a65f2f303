package com.oblalio.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Toasts, the one progress dialog, permission requests and small view helpers. The toast and
 * dialog calls may come from any thread; they run on the main thread.
 */
public class UiUtil {

    /**
     * Both are touched only on the main thread, through runOnUi.
     */
    private static ProgressDialog sDialog;
    private static Context sDialogOwner;

    private static void runOnUi(Runnable runnable) {
        // On the main thread the runnable runs at once; elsewhere it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showShortToast(final Context context, final String msg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToastOnUiThread(Context context, String msg) {
        showShortToast(context, msg);
    }

    /** Shows the progress dialog over this activity (only an activity can show it), replacing one left over another. */
    public static void showProgressDialog(final Context context) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Same activity with its dialog still up: keep it rather than show a new one.
                if (sDialog != null && sDialog.isShowing() && sDialogOwner == context) {
                    return;
                }
                // A dialog left over another activity is closed even when no new one can be shown.
                dismiss();
                // A finishing activity or a non-activity context cannot host a dialog window.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                sDialog = new ProgressDialog(context);
                sDialog.setMessage("加载中...");
                sDialog.setCanceledOnTouchOutside(false);
                sDialogOwner = context;
                sDialog.show();
            }
        });
    }

    /** Closes the progress dialog if this activity shows it. */
    public static void hideProgressDialog(final Context context) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Only the owner may close it, so one screen's onDestroy leaves another screen's
                // dialog alone.
                if (sDialogOwner == context) {
                    dismiss();
                }
            }
        });
    }

    public static void hideProgressDialogOnUiThread(Context context) {
        hideProgressDialog(context);
    }

    private static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            try {
                // dismiss can throw once the owner's window is gone; the fields are cleared
                // regardless.
                sDialog.dismiss();
            } catch (Exception e) {
                LogUtil.w("dismiss: " + e);
            }
        }
        sDialog = null;
        sDialogOwner = null;
    }

    /** Asks the user for the permissions; only an activity can ask. */
    public static void requestSelfPermission(Context context, String[] permissions) {
        if (context instanceof Activity) {
            // Request code 1; results reach the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, permissions, 1);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Hides the soft keyboard; called on every click of the base screens. */
    public static void onClick(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
