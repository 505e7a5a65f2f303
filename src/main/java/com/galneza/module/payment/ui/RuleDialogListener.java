/*
 * When the web dialog it listens to closes, adds one to the dialog_rule_close count in
 * PVStatistics.
 */
package com.galneza.module.payment.ui;

import com.galneza.utils.PVStatistics;
import com.galneza.wight.WebDialog;

class RuleDialogListener implements WebDialog.OnCloseListener {
    final CouponDialogFragment fragment;

    RuleDialogListener(CouponDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClose(WebDialog dialog) {
        PVStatistics.getInstance().push("dialog_rule_close");
    }
}
