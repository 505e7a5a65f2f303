package com.galneza.module.payment.ui;

import android.view.View;
import android.widget.AdapterView;

import com.galneza.remote.bean.PayChannel;

class PtbChannelClickListener implements AdapterView.OnItemClickListener {
    final PtbRechargeFragment fragment;

    PtbChannelClickListener(PtbRechargeFragment paramFragment) {
        this.fragment = paramFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        PtbRechargeFragment.access$3300(this.fragment, (PayChannel) this.fragment.records.get(paramInt));
    }
}
