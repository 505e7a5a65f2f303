/*
 * Single-channel pay page with its own title; no payment is passed, so the inherited payInfo stays
 * in effect.
 */
package com.galneza.module.payment.ui;

import com.galneza.remote.bean.PayChannel;

public class NativePayFragment extends ChannelPayFragment {
    public static NativePayFragment newInstance(PayChannel channel) {
        return with(new NativePayFragment(), channel, null);
    }

    @Override
    public String getTitle() {
        return "快捷支付";
    }
}
