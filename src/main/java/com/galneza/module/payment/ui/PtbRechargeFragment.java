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

import com.galneza.common.PaymentInfo;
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
import java.util.Iterator;
import java.util.List;

public class PtbRechargeFragment extends BaseFragment
        implements PtbPayView {
    public static final String TAG = "PaymentPTB";
    List<PayChannel> records = new ArrayList();
    HorizontalListView ptbList;
    EditText amountInput;
    private TextView accountView;
    private LoadingDialog progressDialog;
    private PtbPayPresenter payApi;
    private TextView ptbView;
    private TextView amountView;
    private ChannelAdapter recordAdapter;
    private String productTitle;
    private RelativeLayout amountContainer;
    private RadioGroup amountGroup;
    private RadioButton amountButton;
    private ActivityCallback activityCallback;
    private UserInfo currentUser;
    private final ArrayList<String> amountOptions = new AmountOptionList(this);

    public PtbRechargeFragment() {
        new PtbPayPresenterImpl(this);
    }

    static void access$3300(PtbRechargeFragment paramFragment, PayChannel paramChannel) {
        paramFragment.dispatchRecord(paramChannel);
    }

    private void dispatchRecord(PayChannel paramChannel) {
        if (paramChannel != null)
            if (AppConfig.PAY_TYPE_NATIVE.equals(paramChannel.getPayType())) {
                switchFragment(NativePayFragment.newInstance(paramChannel), true);
            } else if (AppConfig.PAY_TYPE_GATEWAY.equals(paramChannel.getPayType())) {
                if ((AppConfig.PAY_SUB_TYPE_WEB.equals(paramChannel.getSubType())) || (AppConfig.PAY_SUB_TYPE_WAP.equals(paramChannel.getSubType())))
                    switchFragment(OrderHelper.newInstance(paramChannel), true);
                else
                    switchFragment(GatewayPayFragment.newInstance(paramChannel), true);
            } else if ("19pay".equals(paramChannel.getPayType())) {
                switchFragment(Pay19Fragment.newInstance(paramChannel), true);
            } else if ("49app".equals(paramChannel.getPayType())) {
                if ("give".equals(paramChannel.getSubType()))
                    showToast(paramChannel.getMessage());
                else if ("platform".equals(paramChannel.getSubType()))
                    switchFragment(PlatformPayFragment.newInstance(paramChannel), true);
            } else if (AppConfig.PAY_TYPE_WEB.equals(paramChannel.getPayType())) {
                switchFragment(OrderHelper.newInstance(paramChannel), true);
            } else if ("mo9".equals(paramChannel.getPayType())) {
                switchFragment(OrderHelper.newInstance(paramChannel), true);
            } else if ("49sp".equals(paramChannel.getPayType())) {
                payApi.startSpPay(getActivity(), this.payInfo, paramChannel);
            } else {
                showToast(paramChannel.getMessage());
            }
    }

    final void applyAmountInput(String paramString) {
        if ((paramString != null) && (!"".equals(paramString))) {
            payInfo.setAmount(Float.parseFloat(paramString));
            amountView.setText("" + payInfo.getAmount());
        }
    }

    private void showProgress(String paramString) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialogBuilder(getActivity())
                    .setCancelable(false).setMessage(paramString)
                    .setTheme(ResourceUtil.getIdentifier(getActivity(), "Sj_MyDialog", "style"))
                    .setListener(new ProgressDialogListener(this)).build();
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    private void readPayInfo() {
        Intent localIntent = getActivity().getIntent();
        payInfo = ((PaymentInfo) localIntent.getParcelableExtra("sj_pay_info"));
        payInfo.setCoupon(null);
        payInfo.setProductname("平台币");
        Bundle localBundle = localIntent.getExtras();
        localBundle.putParcelable("sj_pay_info", payInfo);
        localIntent.putExtras(localBundle);
        getActivity().setIntent(localIntent);
    }

    private void requestRecharge() {
        showProgress("正在加载...");
        payApi.requestChannels(getActivity(), payInfo.getAppId(), payInfo.getAppKey(), "" + payInfo.getAmount(), "1", AppConfig.PAY_SOURCE, payInfo.getUid());
    }

    private void dismissProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing()))
            progressDialog.dismiss();
    }

    @Override
    public View onCreateContentView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(ResourceUtil.getIdentifier(getActivity(), "sjfrg_payptb", "layout"), paramViewGroup, false);
        accountView = ((TextView) localView.findViewById(ResourceUtil.getIdentifier(getActivity(), "tv_account", "id")));
        ptbView = ((TextView) localView.findViewById(ResourceUtil.getIdentifier(getActivity(), "tv_ptb", "id")));
        amountView = ((TextView) localView.findViewById(ResourceUtil.getIdentifier(getActivity(), "tv_absamount", "id")));
        amountInput = ((EditText) localView.findViewById(ResourceUtil.getIdentifier(getActivity(), "et_amount", "id")));
        amountContainer = ((RelativeLayout) localView.findViewById(ResourceUtil.getIdentifier(getActivity(), "rl_container", "id")));
        ptbList = new HorizontalListView(getActivity());
        amountGroup = ((RadioGroup) localView.findViewById(ResourceUtil.getIdentifier(getActivity(), "groud", "id")));
        ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(-1, -1);
        amountContainer.addView(ptbList, localLayoutParams);
        return localView;
    }

    @Override
    public void setPresenter(PtbPayPresenter paramPresenter) {
        payApi = paramPresenter;
    }

    @Override
    public void onPayMessage(String paramString) {
    }

    @Override
    public void onRecordsLoaded(List<PayChannel> paramList) {
        dismissProgress();
        activityCallback.setCanback(false);
        records.clear();
        records.addAll(paramList);
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return "充值平台币";
    }

    @Override
    public void onPayError(String paramString) {
        dismissProgress();
        showToast(paramString);
        close();
    }

    @Override
    protected void onBackPressed() {
        showExitDialog("支付未完成，确定退出？");
    }

    void readArguments() {
        readPayInfo();
        productTitle = getArguments().getString("PaymentPTB");
    }

    void setupViews() {
        recordAdapter = new ChannelAdapter(getActivity(), records);
        ptbList.setAdapter(recordAdapter);
        ptbList.setOnItemClickListener(new PtbChannelClickListener(this));
        String str = "";
        if ((currentUser != null) && (currentUser.loggedIn)) str = currentUser.userName;
        else showToast("请重新登录");
        accountView.setText(str);
        ptbView.setText(productTitle + payInfo.getProductname());
        amountView.setText("" + payInfo.getAmount());
        setTitleButton(new RechargeRecordClickListener(this), "充值记录");

        amountInput.addTextChangedListener(new AmountTextWatcher(this));
        RadioGroup.LayoutParams localLayoutParams = new RadioGroup.LayoutParams(-2, -1);
        Iterator localIterator = amountOptions.iterator();
        while (localIterator.hasNext()) {
            final String str2 = (String) localIterator.next();
            amountButton = ((RadioButton) LayoutInflater.from(getActivity()).inflate(ResourceUtil.getIdentifier(getActivity(), "sjradio_btn", "layout"), null, false));
            amountButton.setText(str2 + "元");
            amountButton.setOnClickListener(new AmountOptionClickListener(this, str2));
            amountGroup.addView(amountButton, localLayoutParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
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
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        if ((paramInt1 == 49001) && (paramInt2 == 49001)) {
            close();
            SjyxSDK.getInstance().sendResult(3, "切换账号", 500);
        }
    }

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        activityCallback = ((ActivityCallback) paramActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        payApi.detach();
    }

}
