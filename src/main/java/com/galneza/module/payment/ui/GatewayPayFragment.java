/*
 * Pay page for one channel with its own title, made through with and no payment, so onCreate keeps
 * the inherited payInfo.
 */
package com.galneza.module.payment.ui;

import com.galneza.remote.bean.PayChannel;

public class GatewayPayFragment extends ChannelPayFragment {
    public static GatewayPayFragment newInstance(PayChannel channel) {
        return with(new GatewayPayFragment(), channel, null);
    }

    @Override
    public String getTitle() {
        return "网银支付";
    }
}
