package com.galneza.module.payment.ui;

import android.view.View;
import android.widget.AdapterView;

class CouponItemClickListener implements AdapterView.OnItemClickListener {
    final CouponDialogFragment fragment;

    CouponItemClickListener(CouponDialogFragment paramFragment) {
        this.fragment = paramFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        if (this.fragment.listener != null)
            this.fragment.listener.onCouponPicked(this.fragment, this.fragment.coupons.get(paramInt));
    }
}
