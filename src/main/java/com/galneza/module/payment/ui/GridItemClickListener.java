package com.galneza.module.payment.ui;

import android.view.View;
import android.widget.AdapterView;

import com.galneza.remote.bean.PayChannel;
import com.galneza.utils.Logger;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final PaymentFragment fragment;

    GridItemClickListener(PaymentFragment paramPaymentFragment) {
        this.fragment = paramPaymentFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        Logger.log("grid onItemClick");
        PaymentFragment.access$3400(this.fragment, (PayChannel) this.fragment.channels.get(paramInt));
    }
}
