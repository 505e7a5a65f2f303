/*
 * Turns a Back release on the recharge loading dialog into closing both the dialog and the
 * recharge screen.
 */
package com.galneza.module.payment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the loading dialog leaves the recharge screen. */
class ProgressDialogListener implements DialogInterface.OnKeyListener {
    final PtbRechargeFragment fragment;

    ProgressDialogListener(PtbRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys and the Back press-down return false, so the dialog handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
        dialog.dismiss();
        this.fragment.close();
        return true;
    }
}
