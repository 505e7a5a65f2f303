/*
 * Shows coupons against one payment. setCoupons copies the given list and refreshes the view. Each
 * cell shows the amount, the name, and either the threshold or a note that it is not met.
 * isEnabled decides both clickability and the greyed look by comparing the payment amount with the
 * coupon's condition; with no payment every coupon is enabled.
 */
package com.galneza.module.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galneza.common.PaymentInfo;
import com.galneza.remote.bean.Coupon;
import com.galneza.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/** Coupon cells; a coupon whose condition the payment does not reach is greyed and not clickable. */
public class CouponAdapter extends BaseAdapter {
    private final Context context;
    private final PaymentInfo payInfo;
    /**
     * A private list, so later changes to the caller's list show only after setCoupons is called
     * again.
     */
    private final List<Coupon> coupons = new ArrayList<Coupon>();

    public CouponAdapter(Context context, PaymentInfo payInfo) {
        this.context = context;
        this.payInfo = payInfo;
    }

    public void setCoupons(List<Coupon> list) {
        coupons.clear();
        // A null list clears every cell.
        if (list != null) coupons.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The amount must reach the condition, and equality counts: a 30 yuan payment enables a
        // coupon with condition 10, while a 5 yuan payment does not.
        return payInfo == null || payInfo.getAmount() >= coupons.get(position).getCondition();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sjitem_coupon"), parent, false);
        Coupon c = coupons.get(position);
        text(v, "tv_coupon_amount", "¥" + money(c.getAmount()));
        text(v, "tv_coupon_name", c.getName());
        text(v, "tv_coupon_condition", isEnabled(position) ? "满" + money(c.getCondition()) + "元可用" : "未满足使用条件");
        // Alpha is set in both cases because convertView may come from a greyed cell.
        v.setAlpha(isEnabled(position) ? 1f : 0.4f);
        return v;
    }

    private void text(View v, String id, String text) {
        ((TextView) v.findViewById(ResourceUtil.getViewId(context, id))).setText(text);
    }

    /** 10.0 as "10", 9.5 as "9.5". */
    public static String money(float value) {
        // Whole values lose the decimal: 10.0f casts to 10 and compares equal, giving "10"; 9.5f
        // casts to 9, differs, and prints "9.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
