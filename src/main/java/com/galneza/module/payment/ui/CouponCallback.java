package com.galneza.module.payment.ui;

import com.galneza.remote.bean.Coupon;

/** Hears the coupon the user taps in a {@link CouponDialogFragment}. */
public interface CouponCallback {
    /**
     * The tap does not close the dialog, so the dialog is handed over with the coupon.
     */
    void onCouponPicked(CouponDialogFragment dialog, Coupon coupon);
}
