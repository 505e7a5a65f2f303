package com.galneza.module.payment.ui;

import com.galneza.module.Task;
import com.galneza.remote.bean.PayChannel;

class OrderStartListener implements Task {
    final PaymentFragment fragment;
    final PayChannel record;

    OrderStartListener(PaymentFragment paramPaymentFragment, PayChannel paramChannel) {
        this.fragment = paramPaymentFragment;
        this.record = paramChannel;
    }

    @Override
    public void run() {
        this.fragment.switchFragment(OrderHelper.newInstance(this.record, this.fragment.payInfo), true);
    }
}
