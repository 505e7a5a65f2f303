/*
 * Pay page for one channel with its own title; no payment is passed, so onCreate keeps the
 * inherited payInfo.
 */
package com.galneza.module.payment.ui;

import com.galneza.remote.bean.PayChannel;

public class Pay19Fragment extends ChannelPayFragment {
    public static Pay19Fragment newInstance(PayChannel channel) {
        return with(new Pay19Fragment(), channel, null);
    }

    @Override
    public String getTitle() {
        return "充值卡支付";
    }
}
