/*
 * Screen for topping up the platform currency. It loads the payment info from the activity intent,
 * lets the user pick a preset amount or type one, asks the presenter for payment channels and
 * shows them in a horizontal list. Setup in onActivityCreated runs in a fixed order: current user,
 * platform app id and key, arguments, views, then the channel request. The presenter answers
 * through onChannelsLoaded or onPayError. dispatchChannel routes a chosen channel by pay type and
 * subtype to a dedicated payment screen, to the presenter, or to a toast.
 */
package com.galneza.module.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.ActivityCallback;
import com.galneza.module.BaseFragment;
import com.galneza.module.payment.adapter.ChannelAdapter;
import com.galneza.module.payment.contract.PtbPayPresenter;
import com.galneza.module.payment.contract.PtbPayView;
import com.galneza.module.payment.presenter.PtbPayPresenterImpl;
import com.galneza.remote.bean.PayChannel;
import com.galneza.user.UserInfo;
import com.galneza.user.UserManager;
import com.galneza.utils.ResourceUtil;
import com.galneza.wight.HorizontalListView;
import com.galneza.wight.LoadingDialog;
import com.galneza.wight.LoadingDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class PtbRechargeFragment extends BaseFragment
        implements PtbPayView {
    public static final String TAG = "PaymentPTB";
    /**
     * Passed to ChannelAdapter in setupViews and refilled in place by onChannelsLoaded, which then
     * notifies the adapter.
     */
    List<PayChannel> channels = new ArrayList<PayChannel>();
    HorizontalListView ptbList;
    EditText amountInput;
    private TextView accountView;
    private LoadingDialog progressDialog;
    private PtbPayPresenter payApi;
    private TextView ptbView;
    private TextView amountView;
    private ChannelAdapter channelAdapter;
    private String productTitle;
    private RelativeLayout amountContainer;
    private RadioGroup amountGroup;
    private RadioButton amountButton;
    private ActivityCallback activityCallback;
    private UserInfo currentUser;
    /**
     * Preset amounts; setupViews adds one radio button for each entry.
     */
    private final ArrayList<String> amountOptions = new AmountOptionList();

    /**
     * The presenter instance is not kept here; payApi is assigned only through setPresenter.
     */
    public PtbRechargeFragment() {
        new PtbPayPresenterImpl(this);
    }

    /**
     * A null channel does nothing. The native type, the 19pay type and the 49app type with the
     * platform subtype each open their own screen. The gateway type opens the order screen for web
     * or WAP subtypes and the gateway screen otherwise. The web type and one more literal type
     * open the order screen, and 49sp goes to the presenter. The give subtype and unknown types
     * show the channel's message, and any other 49app subtype does nothing.
     */
    void dispatchChannel(PayChannel channel) {
        if (channel != null)
            if (AppConfig.PAY_TYPE_NATIVE.equals(channel.getPayType())) {
                switchFragment(NativePayFragment.newInstance(channel), true);
            } else if (AppConfig.PAY_TYPE_GATEWAY.equals(channel.getPayType())) {
                if (AppConfig.PAY_SUB_TYPE_WEB.equals(channel.getSubType()) || AppConfig.PAY_SUB_TYPE_WAP.equals(channel.getSubType()))
                    switchFragment(OrderHelper.newInstance(channel), true);
                else
                    switchFragment(GatewayPayFragment.newInstance(channel), true);
            } else if ("19pay".equals(channel.getPayType())) {
                switchFragment(Pay19Fragment.newInstance(channel), true);
            } else if ("49app".equals(channel.getPayType())) {
                if ("give".equals(channel.getSubType()))
                    showToast(channel.getMessage());
                else if ("platform".equals(channel.getSubType()))
                    switchFragment(PlatformPayFragment.newInstance(channel), true);
            } else if (AppConfig.PAY_TYPE_WEB.equals(channel.getPayType())) {
                switchFragment(OrderHelper.newInstance(channel), true);
            } else if ("mo9".equals(channel.getPayType())) {
                switchFragment(OrderHelper.newInstance(channel), true);
            } else if ("49sp".equals(channel.getPayType())) {
                payApi.startSpPay(getActivity(), this.payInfo, channel);
            } else {
                showToast(channel.getMessage());
            }
    }

    /**
     * Ignores null or empty text; otherwise parses it as a float into payInfo and echoes payInfo's
     * amount into amountView. Text that is not a number makes parseFloat throw
     * NumberFormatException.
     */
    final void applyAmountInput(String amount) {
        if (amount != null && !"".equals(amount)) {
            payInfo.setAmount(Float.parseFloat(amount));
            amountView.setText("" + payInfo.getAmount());
        }
    }

    /**
     * Builds the non-cancelable loading dialog once and then reuses it, so the message applies
     * only on the first call; later calls just show the existing dialog.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialogBuilder(getActivity())
                    .setCancelable(false).setMessage(message)
                    .setTheme(ResourceUtil.getIdentifier(getActivity(), "Sj_MyDialog", "style"))
                    .setListener(new ProgressDialogListener(this)).build();
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * Takes the PaymentInfo from the launching intent, clears its coupon and sets the currency
     * product name. It then writes it back into a copy of the extras and resets the activity's
     * intent, so later reads of the intent see the changed info.
     */
    private void readPayInfo() {
        Intent intent = getActivity().getIntent();
        payInfo = intent.getParcelableExtra(EXTRA_PAY_INFO);
        payInfo.setCoupon(null);
        payInfo.setProductname("平台币");
        Bundle extras = intent.getExtras();
        extras.putParcelable(EXTRA_PAY_INFO, payInfo);
        intent.putExtras(extras);
        getActivity().setIntent(intent);
    }

    /**
     * The progress dialog stays up until onChannelsLoaded or onPayError dismisses it; the amount
     * is sent as a string next to a literal "1" and the pay source.
     */
    private void requestRecharge() {
        showProgress("正在加载...");
        payApi.requestChannels(getActivity(), payInfo.getAppId(), payInfo.getAppKey(), "" + payInfo.getAmount(), "1", AppConfig.PAY_SOURCE, payInfo.getUid());
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getIdentifier(getActivity(), "sjfrg_payptb", "layout"), container, false);
        accountView = (TextView) view.findViewById(ResourceUtil.getIdentifier(getActivity(), "tv_account", "id"));
        ptbView = (TextView) view.findViewById(ResourceUtil.getIdentifier(getActivity(), "tv_ptb", "id"));
        amountView = (TextView) view.findViewById(ResourceUtil.getIdentifier(getActivity(), "tv_absamount", "id"));
        amountInput = (EditText) view.findViewById(ResourceUtil.getIdentifier(getActivity(), "et_amount", "id"));
        amountContainer = (RelativeLayout) view.findViewById(ResourceUtil.getIdentifier(getActivity(), "rl_container", "id"));
        // The channel list is built in code and added to fill rl_container.
        ptbList = new HorizontalListView(getActivity());
        amountGroup = (RadioGroup) view.findViewById(ResourceUtil.getIdentifier(getActivity(), "groud", "id"));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        amountContainer.addView(ptbList, layoutParams);
        return view;
    }

    @Override
    public void setPresenter(PtbPayPresenter presenter) {
        payApi = presenter;
    }

    @Override
    public void onPayMessage(String msg) {
    }

    /**
     * Hides the progress dialog and calls setCanback(false) on the activity, then replaces the
     * channel list in place and refreshes the adapter. setupViews must already have created
     * channelAdapter.
     */
    @Override
    public void onChannelsLoaded(List<PayChannel> list) {
        dismissProgress();
        activityCallback.setCanback(false);
        channels.clear();
        channels.addAll(list);
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return "充值平台币";
    }

    /**
     * Any error hides the progress dialog, shows the message and closes this screen.
     */
    @Override
    public void onPayError(String msg) {
        dismissProgress();
        showToast(msg);
        close();
    }

    @Override
    protected void onBackPressed() {
        showExitDialog("支付未完成，确定退出？");
    }

    /**
     * readPayInfo runs first and replaces payInfo; the title prefix comes from the arguments under
     * the TAG key.
     */
    void readArguments() {
        readPayInfo();
        productTitle = getArguments().getString(TAG);
    }

    /**
     * Needs readArguments done first, because it reads productTitle and payInfo. A missing or
     * logged-out user leaves the account field blank and shows a re-login toast. Each preset
     * amount becomes a radio button with its own click listener, and typed amounts go through
     * AmountTextWatcher.
     */
    void setupViews() {
        channelAdapter = new ChannelAdapter(getActivity(), channels);
        ptbList.setAdapter(channelAdapter);
        ptbList.setOnItemClickListener(new PtbChannelClickListener(this));
        String userName = "";
        if (currentUser != null && currentUser.loggedIn) userName = currentUser.userName;
        else showToast("请重新登录");
        accountView.setText(userName);
        ptbView.setText(productTitle + payInfo.getProductname());
        amountView.setText("" + payInfo.getAmount());
        setTitleButton(new RechargeRecordClickListener(this), "充值记录");

        amountInput.addTextChangedListener(new AmountTextWatcher(this));
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        for (String amount : amountOptions) {
            amountButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(ResourceUtil.getIdentifier(getActivity(), "sjradio_btn", "layout"), null, false);
            amountButton.setText(amount + "元");
            amountButton.setOnClickListener(new AmountOptionClickListener(this, amount));
            amountGroup.addView(amountButton, layoutParams);
        }
    }

    /**
     * The order matters: currentUser must be set before setupViews reads it, and the views must be
     * bound before the answer to requestRecharge reaches onChannelsLoaded. The static AppConfig
     * app id and key switch to the platform values for every later reader.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUser = UserManager.getInstance().getCurrentUser();
        AppConfig.appId = AppConfig.PLATFORM_APP_ID;
        AppConfig.appKey = AppConfig.PLATFORM_APP_KEY;
        payInfo.setAppId(AppConfig.PLATFORM_APP_ID);
        payInfo.setAppKey(AppConfig.PLATFORM_APP_KEY);
        readArguments();
        setupViews();
        requestRecharge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when both codes are 49001 does it close this screen and send the SDK result 3 with
        // the account-switch message and 500.
        if (requestCode == 49001 && resultCode == 49001) {
            close();
            SjyxSDK.getInstance().sendResult(3, "切换账号", 500);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActivityCallback, or this cast throws
        // ClassCastException; onChannelsLoaded depends on it.
        activityCallback = (ActivityCallback) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        payApi.detach();
    }

}
