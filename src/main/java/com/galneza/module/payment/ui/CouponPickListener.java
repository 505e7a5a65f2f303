/*
 * Coupon callback for the payment screen that applies the picked coupon to the fragment and then
 * dismisses the dialog, which also clears its listener.
 */
package com.galneza.module.payment.ui;

import com.galneza.remote.bean.Coupon;

class CouponPickListener implements CouponCallback {
    final PaymentFragment fragment;

    CouponPickListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCouponPicked(CouponDialogFragment dialog, Coupon coupon) {
        this.fragment.applyCoupon(coupon);
        dialog.dismiss();
    }
}
