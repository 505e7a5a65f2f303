/*
 * Base of the single-channel pay pages. Subclasses build themselves through with, which stores the
 * channel and an optional payment in the arguments, and onCreate reads them back. The view shows
 * the channel, the product and the amount left after the coupon, and the pay button hands channel
 * and payment to the presenter. Replies come back through onPayMessage or onPayError, which
 * re-enable the button and show the text. onDestroy detaches the presenter.
 */
package com.galneza.module.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galneza.common.PaymentInfo;
import com.galneza.module.BaseFragment;
import com.galneza.module.payment.adapter.CouponAdapter;
import com.galneza.module.payment.contract.PtbPayPresenter;
import com.galneza.module.payment.contract.PtbPayView;
import com.galneza.module.payment.presenter.PtbPayPresenterImpl;
import com.galneza.remote.bean.PayChannel;
import com.galneza.utils.ResourceUtil;

import java.util.List;

/** A channel's pay page: the channel, the amount and a pay button that places the order. */
public abstract class ChannelPayFragment extends BaseFragment implements PtbPayView, View.OnClickListener {
    static final String ARG_CHANNEL = "sj_channel";
    PayChannel channel;
    /**
     * Assigned only through setPresenter; onClick and onDestroy use it.
     */
    PtbPayPresenter presenter;
    TextView statusView;
    private View payButton;

    public ChannelPayFragment() {
        new PtbPayPresenterImpl(this);
    }

    static <T extends ChannelPayFragment> T with(T fragment, PayChannel channel, PaymentInfo payInfo) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL, channel);
        // With no payment given, the key is left out and onCreate keeps the inherited payInfo.
        if (payInfo != null) args.putParcelable(EXTRA_PAY_INFO, payInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /** The amount left to pay after the payment's coupon. */
    static float toPay(PaymentInfo payInfo) {
        float off = payInfo.getCoupon() == null ? 0 : payInfo.getCoupon().getAmount();
        // Never below 0.01: amount 100 with a 10 coupon gives 90, but amount 5 with a 10 coupon
        // gives -5, which is raised to 0.01.
        return Math.max(0.01f, payInfo.getAmount() - off);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used unchecked, so the fragment must have been made through with.
        channel = (PayChannel) getArguments().getSerializable(ARG_CHANNEL);
        PaymentInfo given = getArguments().getParcelable(EXTRA_PAY_INFO);
        if (given != null) payInfo = given;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sjfrg_channel_pay"), container, false);
        text(v, "tv_channel_name", channel.getName());
        text(v, "tv_channel_message", channel.getMessage());
        text(v, "tv_pay_amount", payInfo.getProductname() + "  应付：" + CouponAdapter.money(toPay(payInfo)) + "元");
        statusView = (TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), "tv_pay_status"));
        payButton = v.findViewById(ResourceUtil.getViewId(getActivity(), "btn_pay"));
        payButton.setOnClickListener(this);
        return v;
    }

    private void text(View v, String id, String text) {
        ((TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), id))).setText(text);
    }

    @Override
    public void onClick(View v) {
        // Stays disabled until onPayMessage or onPayError answers, so a second tap cannot place
        // another order in the meantime.
        payButton.setEnabled(false);
        statusView.setText("正在提交订单...");
        presenter.pay(channel, payInfo);
    }

    @Override
    public void setPresenter(PtbPayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * This page already holds its one channel, so a loaded channel list is ignored.
     */
    @Override
    public void onChannelsLoaded(List<PayChannel> channels) {
    }

    @Override
    public void onPayMessage(String msg) {
        payButton.setEnabled(true);
        statusView.setText(msg);
        showToast(msg);
    }

    @Override
    public void onPayError(String msg) {
        onPayMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }
}
