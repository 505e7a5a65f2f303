package com.galneza.module.payment.ui;

import com.galneza.remote.bean.PayChannel;

public class PlatformPayFragment extends ChannelPayFragment {
    /**
     * No pay info is given, so onCreate keeps the fragment's existing payInfo.
     */
    public static PlatformPayFragment newInstance(PayChannel channel) {
        return with(new PlatformPayFragment(), channel, null);
    }

    @Override
    public String getTitle() {
        return "平台币支付";
    }
}
