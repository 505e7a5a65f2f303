/*
 * Dialog that shows the user's coupons in a grid, with an optional rule text that opens in a web
 * dialog and a button that sends a logged-in user to a bundled web page for more coupons. Callers
 * use the static show helpers, which replace any fragment tagged "dialog", fill the coupon list
 * and rule before showing, and attach a CouponCallback. The payment info travels in the arguments
 * bundle and is read back in onCreate. Views are found in onCreateView and filled in
 * onActivityCreated, where the rule decides whether the detail button is visible.
 */
package com.galneza.module.payment.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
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
    /**
     * Written by newInstance and read by onCreate, so both must use this same key.
     */
    private static final String COUPON_PAY_INFO_KEY = "Coupon_PayInfo";
    private GridView couponGrid;
    private ImageView btnDetail;
    private ImageView btnClose;
    private TextView btnUse;
    private TextView emptyTips;
    PaymentInfo payInfo;
    CouponCallback listener;
    /**
     * The dialog's own list: setCoupons clears and refills it instead of keeping the caller's
     * list, and this class never reassigns it.
     */
    List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * Null or empty hides the detail button in onActivityCreated.
     */
    private String rule = null;
    private CouponAdapter couponAdapter;
    /**
     * When true, the empty-tips text stays visible even while coupons are shown.
     */
    private boolean showEmptyTips = false;

    /**
     * Only payInfo goes into the arguments bundle; coupons, rule and listener are set afterwards
     * through the setters.
     */
    public static CouponDialogFragment newInstance(PaymentInfo payInfo) {
        Bundle args = new Bundle();
        args.putParcelable(COUPON_PAY_INFO_KEY, payInfo);
        CouponDialogFragment fragment = new CouponDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes any existing "dialog" fragment in the same transaction and adds it to the back stack
     * before showing. A null or empty rule goes through setCoupons and leaves rule null; otherwise
     * the rule is stored as well. Returns the dialog so the caller can keep it.
     */
    public static CouponDialogFragment showWithRule(boolean showEmptyTips, PaymentInfo payInfo, List<Coupon> coupons, String rule, FragmentManager fragmentManager, CouponCallback callback) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag("dialog");
        if (previous != null) transaction.remove(previous);
        transaction.addToBackStack(null);
        CouponDialogFragment dialog = newInstance(payInfo);
        if (TextUtils.isEmpty(rule)) dialog.setCoupons(coupons);
        else
            dialog.setCouponsWithRule(coupons, rule);
        dialog.setShowEmptyTips(showEmptyTips);
        dialog.setListener(callback);
        dialog.show(transaction, "dialog");
        return dialog;
    }

    /**
     * Same steps as showWithRule, but returns nothing and leaves showEmptyTips at its default of
     * false.
     */
    public static void showCoupons(PaymentInfo payInfo, List<Coupon> coupons, String rule, FragmentManager fragmentManager, CouponCallback callback) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag("dialog");
        if (previous != null) transaction.remove(previous);
        transaction.addToBackStack(null);
        CouponDialogFragment dialog = newInstance(payInfo);
        if (TextUtils.isEmpty(rule)) dialog.setCoupons(coupons);
        else dialog.setCouponsWithRule(coupons, rule);
        dialog.setListener(callback);
        dialog.show(transaction, "dialog");
    }

    /**
     * Builds a new adapter on each call and hands it the coupon list. With coupons, the grid shows
     * and the tips follow showEmptyTips; with none, the grid hides and the tips always show. Needs
     * the views from onCreateView.
     */
    private void bindCoupons() {
        couponAdapter = new CouponAdapter(getActivity(), payInfo);
        couponGrid.setAdapter(couponAdapter);
        couponGrid.setOnItemClickListener(new CouponItemClickListener(this));
        couponAdapter.setCoupons(coupons);
        if (coupons != null && coupons.size() > 0) {
            couponAdapter.notifyDataSetChanged();
            couponGrid.setVisibility(View.VISIBLE);
            if (showEmptyTips)
                emptyTips.setVisibility(View.VISIBLE);
            else
                emptyTips.setVisibility(View.GONE);
        } else {
            couponGrid.setVisibility(View.GONE);
            emptyTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records a page-view event and shows a toast. For a logged-in user it then opens the bundled
     * coupon page with the user id, name and password; the password is first passed through
     * CryptoUtils.encrypt with the user name as its second argument. If encryption throws, an
     * empty password is sent instead of the plain one.
     */
    public void receiveCoupon() {
        PVStatistics.getInstance().push("dialog_receive_vouchers");
        Toast.makeText(getActivity(), "获取代金券", Toast.LENGTH_SHORT).show();
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (user.loggedIn) {
            WebHelper webHelper = new WebHelper(getActivity());
            String password = user.password;
            String userName = user.userName;
            String userId = user.userId;
            try {
                password = CryptoUtils.encrypt(password, userName);
            } catch (Exception e) {
                e.printStackTrace();
                password = "";
            }
            webHelper.open(getActivity(), "file:///android_asset/www/djq.html", WebHelper.TYPE_ACCOUNT, userId, userName, password);
        } else {
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener(CouponCallback listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input leaves the list empty; otherwise the elements are added to coupons, so
     * later changes to the caller's list are not seen here.
     */
    public void setCoupons(List<Coupon> list) {
        coupons.clear();
        if (list != null && list.size() > 0)
            coupons.addAll(list);
    }

    public void setCouponsWithRule(List<Coupon> list, String rule) {
        this.rule = rule;
        setCoupons(list);
    }

    public void setShowEmptyTips(boolean showEmptyTips) {
        this.showEmptyTips = showEmptyTips;
    }

    /**
     * Drops the listener after dismissing so no further picks reach the caller.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(rule))
            btnDetail.setVisibility(View.INVISIBLE);
        bindCoupons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are looked up by name on each click, so the names must match those used in
        // onCreateView.
        if (id == ResourceUtil.getViewId(getActivity(), "btn_detail")) {
            new WebDialog(getActivity(), StringUtil.toDisplayText(rule), "代金券说明", new RuleDialogListener(this)).show();
        } else if (id == ResourceUtil.getViewId(getActivity(), "img_close")) {
            dismiss();
        } else if (id == ResourceUtil.getViewId(getActivity(), "tv_btn_coupon")) {
            receiveCoupon();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        payInfo = getArguments().getParcelable(COUPON_PAY_INFO_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The content view is passed only as a parent for layout parameters, with attachToRoot
        // false; the returned view is attached by the framework.
        Window window = getDialog().getWindow();
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sjfrg_coupon"),
                (ViewGroup) window.findViewById(android.R.id.content), false);
        couponGrid = (GridView) view.findViewById(ResourceUtil.getViewId(getActivity(), "gd_coupon"));
        couponGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        btnDetail = (ImageView) view.findViewById(ResourceUtil.getViewId(getActivity(), "btn_detail"));
        btnClose = (ImageView) view.findViewById(ResourceUtil.getViewId(getActivity(), "img_close"));
        btnUse = (TextView) view.findViewById(ResourceUtil.getViewId(getActivity(), "tv_btn_coupon"));
        emptyTips = (TextView) view.findViewById(ResourceUtil.getViewId(getActivity(), "tv_empty_tips"));
        btnDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnUse.setOnClickListener(this);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Configuration configuration = getActivity().getResources().getConfiguration();
        // The width is always the display width. The height is the display height in landscape but
        // the display width in portrait: for example, a 1080x1920 portrait display gives a
        // 1080x1080 window.
        int height = display.getHeight();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) height = display.getHeight();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) height = display.getWidth();
        window.setLayout(display.getWidth(), height);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
