package com.galneza.module.payment.contract;

import com.galneza.remote.bean.Coupon;
import com.galneza.remote.bean.PayChannel;

import java.util.List;

/** A screen served by {@link PtbPayPresenter}; the presenter calls it on the main thread. */
public interface PtbPayView {
    void setPresenter(PtbPayPresenter presenter);

    void onChannelsLoaded(List<PayChannel> channels);

    void onPayMessage(String msg);

    void onPayError(String msg);

    /**
     * Does nothing by default, so screens without coupons need not implement it.
     */
    default void onCouponsLoaded(List<Coupon> coupons, String rule) {
    }
}
