/*
 * Passes the tapped coupon row to the dialog's listener; when no listener is set, a tap does
 * nothing.
 */
package com.galneza.module.payment.ui;

import android.view.View;
import android.widget.AdapterView;

class CouponItemClickListener implements AdapterView.OnItemClickListener {
    final CouponDialogFragment fragment;

    CouponItemClickListener(CouponDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the dialog's coupons list directly.
        if (this.fragment.listener != null)
            this.fragment.listener.onCouponPicked(this.fragment, this.fragment.coupons.get(position));
    }
}
