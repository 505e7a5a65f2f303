package com.galneza.module.payment.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the loading dialog leaves the recharge screen. */
class ProgressDialogListener implements DialogInterface.OnKeyListener {
    final PtbRechargeFragment fragment;

    ProgressDialogListener(PtbRechargeFragment paramFragment) {
        this.fragment = paramFragment;
    }

    @Override
    public boolean onKey(DialogInterface paramDialog, int paramKeyCode, KeyEvent paramEvent) {
        if (paramKeyCode != KeyEvent.KEYCODE_BACK || paramEvent.getAction() != KeyEvent.ACTION_UP) return false;
        paramDialog.dismiss();
        this.fragment.close();
        return true;
    }
}
