/*
 * Deferred task that opens the order screen for its channel, but only when the channel's subtype
 * is the web or WAP one; any other subtype makes run do nothing.
 */
package com.galneza.module.payment.ui;

import com.galneza.config.AppConfig;
import com.galneza.module.Task;
import com.galneza.remote.bean.PayChannel;

class ConditionalOrderListener implements Task {
    final PaymentFragment fragment;
    final PayChannel channel;

    ConditionalOrderListener(PaymentFragment fragment, PayChannel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public void run() {
        // The fragment's payInfo is read when run executes, not when the task is built.
        if (AppConfig.PAY_SUB_TYPE_WEB.equals(this.channel.getSubType()) || AppConfig.PAY_SUB_TYPE_WAP.equals(this.channel.getSubType()))
            this.fragment.switchFragment(OrderHelper.newInstance(this.channel, this.fragment.payInfo), true);
    }
}
