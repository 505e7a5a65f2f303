/*
 * Shows customer-service contacts (up to two QQ numbers, up to two phone numbers and a service
 * time range) and lets the user tap a row to open a QQ chat or the phone dialer. onAttach keeps
 * the Context that every name-based UIManager lookup needs. initView fills the text views from the
 * FeedbackInfo held by SdkServiceInfoManager. The click listeners later read the numbers back out
 * of those same text views, so a tap uses whatever text is on screen. initListener uses the row
 * fields that initView assigns, so it must run after initView.
 */
package com.oblalio.ui2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalio.core.common.bean.FeedbackInfo;
import com.oblalio.core.manager.SdkServiceInfoManager;
import com.oblalio.core.res.UIManager;
import com.oblalio.ui.base.BaseFragment;

import java.util.List;

/**
 * 类的介绍：反馈Fragment
 */
public class FeedBackFragment extends BaseFragment {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private Context mContext;
    /**
     * Root of the inflated layout, kept so initView can look up its children; it stays null until
     * onCreateView has run.
     */
    private View view;
    private TextView zw_feedback_tv_tel_1;// 反馈客服电话1的文本框
    private TextView zw_feedback_tv_tel_2;// 反馈客服电话2的文本框
    private TextView zw_feedback_tv_qq_1;// 反馈客服QQ1的文本框
    private TextView zw_feedback_tv_qq_2;// 反馈客服QQ2的文本框
    /**
     * Tappable rows around each text view; this class only ever makes the second QQ row and the
     * second phone row visible, and only when the matching list has exactly two entries.
     */
    private LinearLayout zw_res2_feedback_ll_tel_1, zw_res2_feedback_ll_tel_2, zw_res2_feedback_ll_qq_1, zw_res2_feedback_ll_qq_2;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="初始化活动">

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids are resolved by name through UIManager with the Context saved in
        // onAttach, which the platform calls before onCreateView.
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_feedback"), container, false);
        return view;
    }

    /**
     * 初始化变量
     */
    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // 获取反馈中心的控件
        zw_feedback_tv_tel_1 = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_tv_tel_1"));
        zw_feedback_tv_tel_2 = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_tv_tel_2"));
        zw_feedback_tv_qq_1 = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_tv_qq_1"));
        zw_feedback_tv_qq_2 = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_tv_qq_2"));
        zw_res2_feedback_ll_tel_1 = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_ll_tel_1"));
        zw_res2_feedback_ll_tel_2 = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_ll_tel_2"));
        zw_res2_feedback_ll_qq_1 = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_ll_qq_1"));
        zw_res2_feedback_ll_qq_2 = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_ll_qq_2"));
        TextView zw_feedback_tv_time = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_feedback_tv_time"));
        // 获取客服信息
        FeedbackInfo feedbackInfo = SdkServiceInfoManager.getInstance().getFeedbackInfo();
        // 如果有客服信息
        if (feedbackInfo != null) {
            // 客服QQ
            List<String> qqList = feedbackInfo.getQq();
            if (qqList != null) {
                // 获取qq列表的数量
                int size = qqList.size();
                // Only lists of exactly one or two entries are shown. An empty list, or one with
                // three or more entries, leaves both QQ text views as the layout set them, so
                // three numbers display none.
                if (size == 1) {
                    zw_feedback_tv_qq_1.setText(qqList.get(0));
                } else if (size == 2) {
                    zw_feedback_tv_qq_1.setText(qqList.get(0));
                    zw_feedback_tv_qq_2.setText(qqList.get(1));
                    zw_res2_feedback_ll_qq_2.setVisibility(View.VISIBLE);
                }
            }
            // 客服电话
            List<String> telList = feedbackInfo.getTel();
            if (telList != null) {
                // 获取电话列表的数量
                int size = telList.size();
                // Same rule as for QQ: only one or two phone numbers are shown, and the second row
                // is revealed only when there are two.
                if (size == 1) {
                    zw_feedback_tv_tel_1.setText(telList.get(0));
                } else if (size == 2) {
                    zw_feedback_tv_tel_1.setText(telList.get(0));
                    zw_feedback_tv_tel_2.setText(telList.get(1));
                    zw_res2_feedback_ll_tel_2.setVisibility(View.VISIBLE);
                }
            }
            // 服务时间
            if (!TextUtils.isEmpty(feedbackInfo.getTime_range())) {
                zw_feedback_tv_time.setText(feedbackInfo.getTime_range());
            }
        }
    }

    /**
     * 监听事件
     */
    @Override
    protected void initListener() {
        // 打开电话拨打页面
        zw_res2_feedback_ll_tel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the text view at tap time, so if none was set the dialer
                // receives whatever text the layout gave that view.
                openTel(zw_feedback_tv_tel_1.getText().toString());
            }
        });
        zw_res2_feedback_ll_tel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTel(zw_feedback_tv_tel_2.getText().toString());
            }
        });
        // 打开QQ页面
        zw_res2_feedback_ll_qq_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQQ(zw_feedback_tv_qq_1.getText().toString());
            }
        });
        zw_res2_feedback_ll_qq_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQQ(zw_feedback_tv_qq_2.getText().toString());
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="私有方法">

    /**
     * 打开QQ
     */
    private void openQQ(String qq) {
        try {
            StringBuilder url = new StringBuilder();
            // The number is appended as typed, without URI encoding, as the uin query value.
            url.append("mqqwpa://im/chat?chat_type=crm&uin=")
                    .append(qq)
                    .append("&version=1&src_type=web&web_src=http:://wpa.b.qq.com");
            // If no installed app handles this scheme, startActivity throws, and the catch turns
            // that into a toast asking the user to install or update QQ.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "请确认已安装QQ 或 升级到最新版本的QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开电话拨打页面
     */
    private void openTel(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // As in openQQ, a device without a dialer gets a hint instead of a crash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "该设备无法拨打电话", Toast.LENGTH_SHORT).show();
        }
    }
    // </editor-fold>
}
