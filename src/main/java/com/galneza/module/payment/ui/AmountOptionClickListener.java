/*
 * Fills the recharge screen's amount field with one preset amount when that amount's button is
 * tapped.
 */
package com.galneza.module.payment.ui;

import android.view.View;

class AmountOptionClickListener implements View.OnClickListener {
    final PtbRechargeFragment fragment;
    final String amount;

    AmountOptionClickListener(PtbRechargeFragment fragment, String amount) {
        this.fragment = fragment;
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        this.fragment.amountInput.setText(this.amount);
        // Puts the cursor after the inserted text, e.g. after the third character for "100".
        this.fragment.amountInput.setSelection(this.amount.length());
    }
}
