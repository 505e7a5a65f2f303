package com.galneza.module.payment.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galneza.common.PaymentInfo;
import com.galneza.module.payment.adapter.CouponAdapter;
import com.galneza.remote.bean.Coupon;
import com.galneza.user.UserInfo;
import com.galneza.user.UserManager;
import com.galneza.utils.PVStatistics;
import com.galneza.utils.ResourceUtil;
import com.galneza.utils.StringUtil;
import com.galneza.utils.WebHelper;
import com.galneza.utils.crypto.CryptoUtils;
import com.galneza.wight.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class CouponDialogFragment extends DialogFragment
        implements View.OnClickListener {
    private static final String COUPON_PAY_INFO_KEY = "Coupon_PayInfo";
    private GridView couponGrid;
    private ImageView btnDetail;
    private ImageView btnClose;
    private TextView btnUse;
    private TextView emptyTips;
    PaymentInfo payInfo;
    CouponCallback listener;
    List<Coupon> coupons = new ArrayList();
    private String rule = null;
    private CouponAdapter couponAdapter;
    private boolean showEmptyTips = false;

    public static CouponDialogFragment newInstance(PaymentInfo paramPaymentInfo) {
        Bundle localBundle = new Bundle();
        localBundle.putParcelable("Coupon_PayInfo", paramPaymentInfo);
        CouponDialogFragment localCouponDialogFragment = new CouponDialogFragment();
        localCouponDialogFragment.setArguments(localBundle);
        return localCouponDialogFragment;
    }

    public static CouponDialogFragment showWithRule(boolean paramBoolean, PaymentInfo paramPaymentInfo, List<Coupon> paramList, String paramString, FragmentManager paramFragmentManager, CouponCallback paramCouponCallback) {
        FragmentTransaction localFragmentTransaction = paramFragmentManager.beginTransaction();
        Fragment localFragment = paramFragmentManager.findFragmentByTag("dialog");
        if (localFragment != null) localFragmentTransaction.remove(localFragment);
        localFragmentTransaction.addToBackStack(null);
        CouponDialogFragment localCouponDialogFragment = newInstance(paramPaymentInfo);
        if (TextUtils.isEmpty(paramString)) localCouponDialogFragment.setCoupons(paramList);
        else
            localCouponDialogFragment.setCouponsWithRule(paramList, paramString);
        localCouponDialogFragment.setShowEmptyTips(paramBoolean);
        localCouponDialogFragment.setListener(paramCouponCallback);
        localCouponDialogFragment.show(localFragmentTransaction, "dialog");
        return localCouponDialogFragment;
    }

    public static void showCoupons(PaymentInfo paramPaymentInfo, List<Coupon> paramList, String paramString, FragmentManager paramFragmentManager, CouponCallback paramCouponCallback) {
        FragmentTransaction localFragmentTransaction = paramFragmentManager.beginTransaction();
        Fragment localFragment = paramFragmentManager.findFragmentByTag("dialog");
        if (localFragment != null) localFragmentTransaction.remove(localFragment);
        localFragmentTransaction.addToBackStack(null);
        CouponDialogFragment localCouponDialogFragment = newInstance(paramPaymentInfo);
        if (TextUtils.isEmpty(paramString)) localCouponDialogFragment.setCoupons(paramList);
        else localCouponDialogFragment.setCouponsWithRule(paramList, paramString);
        localCouponDialogFragment.setListener(paramCouponCallback);
        localCouponDialogFragment.show(localFragmentTransaction, "dialog");
    }

    private void bindCoupons() {
        couponAdapter = new CouponAdapter(getActivity(), payInfo);
        couponGrid.setAdapter(couponAdapter);
        couponGrid.setOnItemClickListener(new CouponItemClickListener(this));
        couponAdapter.setCoupons(coupons);
        if ((coupons != null) && (coupons.size() > 0)) {
            couponAdapter.notifyDataSetChanged();
            couponGrid.setVisibility(0);
            if (showEmptyTips)
                emptyTips.setVisibility(0);
            else
                emptyTips.setVisibility(8);
        } else {
            couponGrid.setVisibility(8);
            emptyTips.setVisibility(0);
        }
    }

    public void receiveCoupon() {
        PVStatistics.getInstance().push("dialog_receive_vouchers");
        Toast.makeText(getActivity(), "获取代金券", Toast.LENGTH_SHORT).show();
        UserInfo localUser = UserManager.getInstance().getCurrentUser();
        if (localUser.loggedIn) {
            WebHelper localWebHelper = new WebHelper(getActivity());
            String str1 = localUser.password;
            String str2 = localUser.userName;
            String str3 = localUser.userId;
            try {
                str1 = CryptoUtils.encrypt(str1, str2);
            } catch (Exception localException) {
                localException.printStackTrace();
                str1 = "";
            }
            localWebHelper.open(getActivity(), "file:///android_asset/www/djq.html", 1, str3, str2, str1);
        } else {
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener(CouponCallback paramCouponCallback) {
        listener = paramCouponCallback;
    }

    public void setCoupons(List<Coupon> paramList) {
        coupons.clear();
        if ((paramList != null) && (paramList.size() > 0))
            coupons.addAll(paramList);
    }

    public void setCouponsWithRule(List<Coupon> paramList, String paramString) {
        rule = paramString;
        setCoupons(paramList);
    }

    public void setShowEmptyTips(boolean paramBoolean) {
        showEmptyTips = paramBoolean;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        if (TextUtils.isEmpty(rule))
            btnDetail.setVisibility(4);
        bindCoupons();
    }

    @Override
    public void onClick(View paramView) {
        int i = paramView.getId();
        if (i == ResourceUtil.getViewId(getActivity(), "btn_detail")) {
            new WebDialog(getActivity(), StringUtil.toDisplayText(rule), "代金券说明", new RuleDialogListener(this)).show();
        } else if (i == ResourceUtil.getViewId(getActivity(), "img_close")) {
            dismiss();
        } else if (i == ResourceUtil.getViewId(getActivity(), "tv_btn_coupon")) {
            receiveCoupon();
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setStyle(1, 0);
        payInfo = ((PaymentInfo) getArguments().getParcelable("Coupon_PayInfo"));
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
                             Bundle paramBundle) {
        Window localWindow = getDialog().getWindow();
        View localView = paramLayoutInflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sjfrg_coupon"),
                (ViewGroup) localWindow.findViewById(android.R.id.content), false);
        couponGrid = ((GridView) localView.findViewById(ResourceUtil.getViewId(getActivity(), "gd_coupon")));
        couponGrid.setSelector(new ColorDrawable(0));
        btnDetail = ((ImageView) localView.findViewById(ResourceUtil.getViewId(getActivity(), "btn_detail")));
        btnClose = ((ImageView) localView.findViewById(ResourceUtil.getViewId(getActivity(), "img_close")));
        btnUse = ((TextView) localView.findViewById(ResourceUtil.getViewId(getActivity(), "tv_btn_coupon")));
        emptyTips = ((TextView) localView.findViewById(ResourceUtil.getViewId(getActivity(), "tv_empty_tips")));
        btnDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnUse.setOnClickListener(this);
        localWindow.setBackgroundDrawable(new ColorDrawable(0));
        Display localDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Configuration localConfiguration = getActivity().getResources().getConfiguration();
        int i = localDisplay.getHeight();
        if (localConfiguration.orientation == 2) i = localDisplay.getHeight();
        if (localConfiguration.orientation == 1) i = localDisplay.getWidth();
        localWindow.setLayout(localDisplay.getWidth(), i);
        return localView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
