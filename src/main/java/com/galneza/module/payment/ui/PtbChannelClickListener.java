/*
 * Hands the tapped grid row's channel to the recharge fragment's dispatchChannel; the row position
 * indexes the fragment's channels list directly.
 */
package com.galneza.module.payment.ui;

import android.view.View;
import android.widget.AdapterView;


class PtbChannelClickListener implements AdapterView.OnItemClickListener {
    final PtbRechargeFragment fragment;

    PtbChannelClickListener(PtbRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.fragment.dispatchChannel(this.fragment.channels.get(position));
    }
}
