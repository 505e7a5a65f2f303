package com.galneza.module.payment.ui;

import com.galneza.remote.bean.Coupon;

class CouponPickListener implements CouponCallback {
    final PaymentFragment fragment;

    CouponPickListener(PaymentFragment paramPaymentFragment) {
        this.fragment = paramPaymentFragment;
    }

    @Override
    public void onCouponPicked(CouponDialogFragment paramCouponDialogFragment, Coupon paramCoupon) {
        PaymentFragment.access$3300(this.fragment, paramCoupon);
        paramCouponDialogFragment.dismiss();
    }
}
