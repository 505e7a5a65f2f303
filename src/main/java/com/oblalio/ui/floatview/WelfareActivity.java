/*
 * Shows a welfare screen for the logged-in user. It lays out its views with the scroll area
 * hidden, then asks the server for the user's center info. When the reply holds a "ui" object that
 * parses, it fills in the user name, score, VIP badge and a function list, then shows the scroll
 * area. The list adapter and the row click handler both read mUserFunctionBeanList, which the
 * reply replaces. Tapping a row opens a web view for that row's URL, the score text and intro icon
 * open a score explanation page, and the back icon closes the screen.
 */
package com.oblalio.ui.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.squareup.picasso.Picasso;
import com.oblalio.core.common.bean.UiFunctionBean;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserFunctionBean;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.usercenter.UserManager;
import com.oblalio.core.utils.GsonUtil;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.view.MyListView;
import com.oblalio.ui.activity.CommonWebviewActivity;
import com.oblalio.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 福利界面
 *
 */
public class WelfareActivity extends BaseActivity {

    private ImageView btn_back;
    private AccountItemAdapter adapter;
    private MyListView listView;
    private TextView mTvUser;
    private String user_name;
    private RelativeLayout zw_rl_platform_score;
    private ScrollView scrollView;
    private ImageView zw_iv_vip_user;
    private TextView zw_tv_value_platform_score;
    private int platform_score;
    private ImageView zw_iv_platform_score_intro;
    private boolean isShowPlatFormScore = false;
    /**
     * Starts as an empty list so the click listener set in initListener has a list before the
     * reply arrives. onSuccess points this field at a new list instead of filling it in place. The
     * adapter and the click handler see the same rows only because initData builds the adapter
     * after that swap.
     */
    private List<UserFunctionBean> mUserFunctionBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initVariable and initListener use the views that initView finds. The
        // listeners are attached while the server request is still pending.
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_activity_welfare"));
        btn_back = (ImageView) findViewById(UIManager.getID(this, "zw_float_btn_account_back"));
        mTvUser = (TextView) findViewById(UIManager.getID(this, "zw_float_btn_account_user_name"));
        zw_iv_vip_user = (ImageView) findViewById(UIManager.getID(this, "zw_iv_vip_user"));
        scrollView = (ScrollView) findViewById(UIManager.getID(this, "zw_scrollView1"));
        zw_tv_value_platform_score = (TextView) findViewById(UIManager.getID(this, "zw_tv_value_platform_score"));
        zw_iv_platform_score_intro = (ImageView) findViewById(UIManager.getID(this, "zw_iv_platform_score_intro"));
        zw_rl_platform_score = (RelativeLayout) findViewById(UIManager.getID(this, "zw_rl_platform_score"));

        // The scroll area stays hidden until initData runs. If there is no user, the request
        // fails, or "ui" does not parse, the screen shows only the title area.
        scrollView.setVisibility(View.GONE);
        listView = (MyListView) findViewById(UIManager.getID(this, "zw_float_btn_account_listView"));
    }

    @Override
    protected void initVariable() {
        final UnionUserInfo unionUserInfo = UserManager.getInstance().getUserInfo();
        // With no stored user, no request is sent and only a toast asks the user to log in again.
        if (unionUserInfo == null) {
            UiUtil.showShortToast(this, "请重新登录");
            LogUtil.e("please re login.");
        } else {
            // Both callbacks hide this progress dialog, so it closes on success and on failure.
            UiUtil.showProgressDialog(this);
            AccountManager accountManager = new AccountManager();
            accountManager.getUserCenterInfo(unionUserInfo.getUnion_user_id(), unionUserInfo.getAccess_token(), new UnionCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    UiUtil.hideProgressDialog(WelfareActivity.this);
                    boolean isVip = data.optBoolean("is_vip", false);
                    // The VIP flag is written into the shared user info object, and the UI
                    // runnable below reads it back from there.
                    unionUserInfo.setVip(isVip);
                    //用户名
                    user_name = data.optString("user_name");
                    //平台积分
                    platform_score = data.optInt("platform_score");
                    // The "ui" object drives both the score row and the function list. A missing
                    // "ui" reads as "null", and when parsing returns null no view is updated.
                    UiFunctionBean uiFunctionBean = GsonUtil.getJsonObject(String.valueOf(data.optJSONObject("ui")), UiFunctionBean.class);
                    if (uiFunctionBean != null) {
                        //是否显示平台积分Item
                        isShowPlatFormScore = uiFunctionBean.getShow_platform_score() == 1;
                        //功能列表
                        mUserFunctionBeanList.clear();
                        mUserFunctionBeanList = uiFunctionBean.getGift();
                        // runOnUiThread runs the block at once on the main thread and posts it
                        // otherwise, so the views are changed on the main thread whichever thread
                        // delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //设置VIP
                                zw_iv_vip_user.setVisibility(unionUserInfo.isVip() ? View.VISIBLE : View.GONE);
                                //平台积分
                                zw_rl_platform_score.setVisibility(isShowPlatFormScore ? View.VISIBLE : View.GONE);
                                initData();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String errInfo) {
                    UiUtil.hideProgressDialog(WelfareActivity.this);
                    LogUtil.e(errInfo);
                }
            });
        }
    }

    /**
     * Called only from the runnable in onSuccess, after user_name, platform_score and the list are
     * set. For example, user_name "abc" is shown as "账号：abc". Each call builds a new adapter over
     * the current list.
     */
    private void initData() {
        mTvUser.setText(String.format("账号：%s", user_name));
        zw_tv_value_platform_score.setText(String.valueOf(platform_score));
        adapter = new AccountItemAdapter(WelfareActivity.this, mUserFunctionBeanList);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the list the field points to now, which is the list the
                // adapter was built on. The row title goes to the web view as "ActivityType" and
                // the URL as "type_url".
                String intentType = mUserFunctionBeanList.get(position).getTitle();
                String url = mUserFunctionBeanList.get(position).getUrl();
                Intent intent = new Intent(WelfareActivity.this, CommonWebviewActivity.class);
                // TextUtils.isEmpty is true for both null and "", so a row without a URL shows a
                // toast and opens nothing.
                if (TextUtils.isEmpty(url)) {
                    UiUtil.showShortToastOnUiThread(WelfareActivity.this, "未知错误,请反馈客服");
                    return;
                }
                intent.putExtra("type_url", url);
                intent.putExtra("ActivityType", intentType);
                startActivity(intent);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zw_iv_platform_score_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //积分说明
                new InvokeUi().invokeCommonWebview(WelfareActivity.this,"积分说明");

            }
        });
        // The score value is also tappable and opens the same explanation page as the intro icon
        // above.
        zw_tv_value_platform_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InvokeUi().invokeCommonWebview(WelfareActivity.this,"积分说明");

            }
        });

    }

    /**
     * 帐号中心listview自定义适配器
     */
    public class AccountItemAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the list passed in as a reference, not a copy, so the row count follows whatever
         * that list object contains.
         */
        private List<UserFunctionBean> userFunctionBeanList;

        public AccountItemAdapter(Context context, List<UserFunctionBean> data) {
            mContext = context;
            this.userFunctionBeanList = data;
        }

        @Override
        public int getCount() {
            return userFunctionBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as a boxed Integer, not the bean; callers that need the bean
            // index the list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once, then stored in the
            // row's tag. A recycled row gets its holder back from the tag, so findViewById is not
            // repeated on scroll.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(UIManager.getLayout(mContext, "zw_lv_account_item"), parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(UIManager.getID(mContext, "zw_float_btn_account_item_name"));
                holder.bindPhone = (TextView) convertView.findViewById(UIManager.getID(mContext, "zw_float_btn_account_item_bindPhone"));
                holder.icon = (ImageView) convertView.findViewById(UIManager.getID(mContext, "zw_float_btn_account_item_icon"));
                holder.image = (ImageView) convertView.findViewById(UIManager.getID(mContext, "zw_float_btn_account_item_image"));
                holder.layout = (RelativeLayout) convertView.findViewById(UIManager.getID(mContext, "zw_float_btn_account_item_layout"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(userFunctionBeanList.get(position).getTitle());
            // Picasso loads the icon URL off the main thread and sets it into the ImageView when
            // it arrives.
            Picasso.with(mContext).load(userFunctionBeanList.get(position).getIcon()).into(holder.icon);
            // The arrow drawable is set again on every bind, so recycled rows show it too.
            holder.image.setImageResource(UIManager.getDrawable(mContext, "zw_arrow_icon"));
            return convertView;
        }

        private class ViewHolder {
            public TextView name;
            public ImageView icon, image;
            public TextView bindPhone;
            public RelativeLayout layout;
        }
    }
}
