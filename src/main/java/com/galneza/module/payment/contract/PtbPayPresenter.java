/*
 * Declares the pay-server requests a screen can make: the channel list, the coupon list, ordering
 * through a channel, and the startSpPay order path. Results go back through the PtbPayView the
 * implementation holds, and detach is the call that ends that link.
 */
package com.galneza.module.payment.contract;

import android.app.Activity;
import android.content.Context;

import com.galneza.common.PaymentInfo;
import com.galneza.remote.bean.PayChannel;

/** Talks to the pay server for a {@link PtbPayView}. */
public interface PtbPayPresenter {
    void requestChannels(Context context, String appId, String appKey, String amount, String type, String source, String uid);

    void requestCoupons(PaymentInfo payInfo);

    void pay(PayChannel channel, PaymentInfo payInfo);

    void startSpPay(Activity activity, PaymentInfo payInfo, PayChannel channel);

    void detach();
}
