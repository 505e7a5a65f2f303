/*
 * Task that, when run, shows a loading message on the payment fragment and then asks its presenter
 * to pay with the stored channel and the fragment's current payInfo.
 */
package com.galneza.module.payment.ui;

import com.galneza.module.Task;
import com.galneza.remote.bean.PayChannel;

class RechargeListener implements Task {
    final PaymentFragment fragment;
    final PayChannel channel;

    RechargeListener(PaymentFragment fragment, PayChannel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public void run() {
        this.fragment.showLoading("正在充值中...");
        this.fragment.presenter.pay(this.channel, this.fragment.payInfo);
    }
}
