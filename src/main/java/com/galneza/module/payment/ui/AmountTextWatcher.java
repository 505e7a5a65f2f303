/*
 * Feeds every edit of the amount field to the recharge fragment; only afterTextChanged acts, once
 * the text has settled.
 */
package com.galneza.module.payment.ui;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {
    final PtbRechargeFragment fragment;

    AmountTextWatcher(PtbRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // A NumberFormatException thrown while the text is applied becomes a toast instead of
            // escaping the input handler.
            this.fragment.applyAmountInput(s.toString());
        } catch (NumberFormatException e) {
            this.fragment.showToast("请输入正确的金额");
        }
    }
}
