/*
 * Main pay screen. onCreateContentView shows the product and order amount and wires up the coupon
 * label and the channel grid. onActivityCreated then stores the app id and key in AppConfig and
 * asks the presenter for channels and coupons. Loaded channels fill a list shared with the grid
 * adapter, and loaded coupons and rule feed the coupon dialog; a picked coupon updates payInfo and
 * the amount to pay. A channel tap goes through payWith, which shows a message, downloads and
 * installs the app in BOX_PACKAGE, starts sp pay or runs a Task. Presenter messages close the
 * loading dialog and show their text.
 */
package com.galneza.module.payment.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galneza.config.AppConfig;
import com.galneza.module.BaseFragment;
import com.galneza.module.Task;
import com.galneza.module.payment.adapter.ChannelAdapter;
import com.galneza.module.payment.adapter.CouponAdapter;
import com.galneza.module.payment.contract.PtbPayPresenter;
import com.galneza.module.payment.contract.PtbPayView;
import com.galneza.module.payment.presenter.PtbPayPresenterImpl;
import com.galneza.remote.bean.Coupon;
import com.galneza.remote.bean.PayChannel;
import com.galneza.utils.Downloader;
import com.galneza.utils.ResourceUtil;
import com.galneza.wight.LoadingDialog;
import com.galneza.wight.LoadingDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pay screen: product, amount, coupons and the channels to pay with. */
public class PaymentFragment extends BaseFragment implements PtbPayView {
    static final String BOX_PACKAGE = "com.galneza.box";
    /**
     * The same list instance lives in channelAdapter, so onChannelsLoaded refills it in place
     * rather than replacing it.
     */
    final List<PayChannel> channels = new ArrayList<PayChannel>();
    PtbPayPresenter presenter;
    /**
     * Built on the first downloadBox call and reused for later ones.
     */
    LoadingDialog downloadDialog;
    private LoadingDialog loading;
    private ChannelAdapter channelAdapter;
    private TextView payAmountView;
    private TextView couponView;
    private TextView statusView;
    /**
     * Empty until onCouponsLoaded replaces it together with rule; the coupon dialog gets whatever
     * is here at tap time.
     */
    List<Coupon> coupons = new ArrayList<Coupon>();
    String rule;

    public PaymentFragment() {
        new PtbPayPresenterImpl(this);
    }

    @Override
    public String getTitle() {
        return "支付中心";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sjfrg_payment"), container, false);
        ((TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), "tv_product"))).setText(payInfo.getProductname());
        ((TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), "tv_amount"))).setText("订单金额：" + CouponAdapter.money(payInfo.getAmount()) + "元");
        payAmountView = (TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), "tv_pay_amount"));
        statusView = (TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), "tv_pay_status"));
        couponView = (TextView) v.findViewById(ResourceUtil.getViewId(getActivity(), "tv_coupon"));
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the coupons load, this passes the empty list and a null rule.
                CouponDialogFragment.showWithRule(false, payInfo, coupons, rule, getFragmentManager(), new CouponPickListener(PaymentFragment.this));
            }
        });
        GridView grid = (GridView) v.findViewById(ResourceUtil.getViewId(getActivity(), "gd_channel"));
        channelAdapter = new ChannelAdapter(getActivity(), channels);
        grid.setAdapter(channelAdapter);
        grid.setOnItemClickListener(new GridItemClickListener(this));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConfig.appId = payInfo.getAppId();
        AppConfig.appKey = payInfo.getAppKey();
        // Needs payAmountView, which onCreateContentView set; the fragment lifecycle runs that
        // method first.
        showAmount();
        showLoading("正在加载...");
        // The amount goes as text, e.g. 100.0f becomes "100.0".
        presenter.requestChannels(getActivity(), payInfo.getAppId(), payInfo.getAppKey(), "" + payInfo.getAmount(), "2", AppConfig.PAY_SOURCE, payInfo.getUid());
        // Coupons are requested alongside channels; only the channel reply or a pay message hides
        // the loading dialog.
        presenter.requestCoupons(payInfo);
    }

    void showLoading(String msg) {
        // One dialog is built lazily and reused; each later call just swaps its message.
        if (loading == null) {
            loading = new LoadingDialogBuilder(getActivity()).setCancelable(false).setMessage(msg)
                    .setTheme(ResourceUtil.getIdentifier(getActivity(), "Sj_MyDialog", "style")).build();
        }
        loading.setMessage(msg);
        loading.show();
    }

    void hideLoading() {
        // Does nothing if the dialog was never built or is already hidden.
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    void showAmount() {
        payAmountView.setText("应付：" + CouponAdapter.money(ChannelPayFragment.toPay(payInfo)) + "元");
    }

    void applyCoupon(Coupon coupon) {
        // An order below the coupon's condition keeps the old coupon: amount 50 with condition 100
        // only toasts, while 100 with condition 100 passes.
        if (payInfo.getAmount() < coupon.getCondition()) {
            showToast("未满足使用条件");
            return;
        }
        payInfo.setCoupon(coupon);
        couponView.setText("已选：" + coupon.getName());
        showAmount();
    }

    void payWith(PayChannel channel) {
        String type = channel.getPayType();
        String sub = channel.getSubType();
        Task task;
        // The checks run in order and the first match wins; a give channel only shows its message.
        if ("49app".equals(type) && "give".equals(sub)) {
            showToast(channel.getMessage());
            return;
        } else if ("49app".equals(type) && "app".equals(sub) && getActivity().getPackageManager().getLaunchIntentForPackage(BOX_PACKAGE) == null) {
            downloadBox(channel);
            return;
        } else if ("49sp".equals(type)) {
            presenter.startSpPay(getActivity(), payInfo, channel);
            return;
        } else if (AppConfig.PAY_TYPE_GATEWAY.equals(type) && (AppConfig.PAY_SUB_TYPE_WEB.equals(sub) || AppConfig.PAY_SUB_TYPE_WAP.equals(sub))) {
            task = new ConditionalOrderListener(this, channel);
        } else if (AppConfig.PAY_TYPE_WEB.equals(type) || "mo9".equals(type)) {
            task = new OrderStartListener(this, channel);
        } else {
            task = new RechargeListener(this, channel);
        }
        // Reached only from the last three branches, each of which sets task.
        task.run();
    }

    void downloadBox(PayChannel channel) {
        if (downloadDialog == null) {
            downloadDialog = new LoadingDialogBuilder(getActivity()).setCancelable(true).setMessage(channel.getMessage())
                    .setTheme(ResourceUtil.getIdentifier(getActivity(), "Sj_MyDialog", "style")).build();
        }
        // Each download writes to the same box.apk in the app's files directory, replacing the
        // previous file.
        File dest = new File(getActivity().getFilesDir(), "box.apk");
        // Downloader posts these callbacks to the main thread, so they may touch the dialog
        // directly.
        Downloader.download(AppConfig.payServer + "/payapi/app", dest, new BoxDownloadListener(this) {
            @Override
            public void onProgress(int percent) {
                downloadDialog.setProgress(percent);
            }

            @Override
            public void onDownloaded(File file) {
                downloadDialog.dismiss();
                install(file);
            }

            @Override
            public void onDownloadFailed(String msg) {
                downloadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    /** Asks the system to install the downloaded app. */
    void install(File file) {
        // The download ends asynchronously, and by then the fragment may no longer be attached.
        if (getActivity() == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Any RuntimeException from startActivity, such as no activity for the intent, becomes a
        // toast with its message.
        try {
            getActivity().startActivity(intent);
        } catch (RuntimeException e) {
            showToast("无法安装：" + e.getMessage());
        }
    }

    @Override
    public void setPresenter(PtbPayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onChannelsLoaded(List<PayChannel> list) {
        // The channel reply ends the loading started in onActivityCreated.
        hideLoading();
        channels.clear();
        channels.addAll(list);
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCouponsLoaded(List<Coupon> list, String rule) {
        coupons = list;
        this.rule = rule;
        // The label shows the coupon count, or a no-coupon text when the list is empty.
        couponView.setText(list.isEmpty() ? "暂无代金券" : "选择代金券（" + list.size() + "张）");
    }

    @Override
    public void onPayMessage(String msg) {
        hideLoading();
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
        // Dismissed here so the loading dialog does not outlive the fragment.
        hideLoading();
        presenter.detach();
    }
}
