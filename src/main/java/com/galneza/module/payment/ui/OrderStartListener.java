/*
 * Task that, when run, opens the order screen for its channel using the fragment's payInfo as it
 * stands at that moment; unlike ConditionalOrderListener, it does not check the subtype.
 */
package com.galneza.module.payment.ui;

import com.galneza.module.Task;
import com.galneza.remote.bean.PayChannel;

class OrderStartListener implements Task {
    final PaymentFragment fragment;
    final PayChannel channel;

    OrderStartListener(PaymentFragment fragment, PayChannel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public void run() {
        this.fragment.switchFragment(OrderHelper.newInstance(this.channel, this.fragment.payInfo), true);
    }
}
