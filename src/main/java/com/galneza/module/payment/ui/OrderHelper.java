/*
 * Pay page for one channel; unlike its siblings it also has a factory that takes a payment, which
 * onCreate then uses in place of the inherited payInfo.
 */
package com.galneza.module.payment.ui;

import com.galneza.common.PaymentInfo;
import com.galneza.remote.bean.PayChannel;

public class OrderHelper extends ChannelPayFragment {
    public static OrderHelper newInstance(PayChannel channel) {
        return with(new OrderHelper(), channel, null);
    }

    public static OrderHelper newInstance(PayChannel channel, PaymentInfo payInfo) {
        return with(new OrderHelper(), channel, payInfo);
    }

    @Override
    public String getTitle() {
        return "确认订单";
    }
}
