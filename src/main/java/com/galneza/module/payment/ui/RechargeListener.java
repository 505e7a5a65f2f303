package com.galneza.module.payment.ui;

import com.galneza.module.Task;
import com.galneza.remote.bean.PayChannel;

class RechargeListener implements Task {
    final PaymentFragment fragment;
    final PayChannel record;

    RechargeListener(PaymentFragment paramPaymentFragment, PayChannel paramChannel) {
        this.fragment = paramPaymentFragment;
        this.record = paramChannel;
    }

    @Override
    public void run() {
        this.fragment.showLoading("正在充值中...");
        this.fragment.presenter.pay(this.record, this.fragment.payInfo);
    }
}
