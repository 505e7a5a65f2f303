package com.galneza.module.payment.ui;

import android.view.View;

class AmountOptionClickListener implements View.OnClickListener {
    final PtbRechargeFragment fragment;
    final String amount;

    AmountOptionClickListener(PtbRechargeFragment paramFragment, String paramAmount) {
        this.fragment = paramFragment;
        this.amount = paramAmount;
    }

    @Override
    public void onClick(View paramView) {
        this.fragment.amountInput.setText(this.amount);
        this.fragment.amountInput.setSelection(this.amount.length());
    }
}
