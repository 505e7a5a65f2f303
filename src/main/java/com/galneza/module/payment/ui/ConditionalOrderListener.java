package com.galneza.module.payment.ui;

import com.galneza.config.AppConfig;
import com.galneza.module.Task;
import com.galneza.remote.bean.PayChannel;

class ConditionalOrderListener implements Task {
    final PaymentFragment fragment;
    final PayChannel record;

    ConditionalOrderListener(PaymentFragment paramPaymentFragment, PayChannel paramChannel) {
        this.fragment = paramPaymentFragment;
        this.record = paramChannel;
    }

    @Override
    public void run() {
        if ((AppConfig.PAY_SUB_TYPE_WEB.equals(this.record.getSubType())) || (AppConfig.PAY_SUB_TYPE_WAP.equals(this.record.getSubType())))
            this.fragment.switchFragment(OrderHelper.newInstance(this.record, this.fragment.payInfo), true);
    }
}
