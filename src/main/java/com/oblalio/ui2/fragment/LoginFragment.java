/*
 * Runs a one-field login: the account box, prefilled from the local UserDao, is submitted through
 * AccountManager, and the outcome is handed to UnionSDK.sLoginInnerCallback. Tapping the account
 * row toggles a drop-down PopupWindow that lists the accounts stored in UserDao in the order
 * findAllByTimeOrder returns them. Choosing an entry copies it into the box. The popup's state
 * lives in the popupWindow and isPopupWindowShow fields, which chooseAccount, onItemClick and
 * onHiddenChanged keep in step. A third tap target opens the main UI through InvokeUi and finishes
 * this activity.
 */
package com.oblalio.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 类的介绍：登录的Fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private Context mContext;
    private LinearLayout accountLlyt;
    private PopupWindow popupWindow;//账号选择框
    private ListView accountLv;//账号选择框(listview)
    private EditText accountEtx;//输入框
    private Button enterGameBtn;//进入游戏按钮
    private TextView tvOtherLogin;//其他登录
    private UserDao userDao;//数据库操作
    private List<UserInfo> userInfos;//账号信息
    /**
     * Tracks whether this class has shown the popup; chooseAccount checks this flag, not
     * popupWindow.isShowing, to choose between closing the list and building a new one.
     */
    private Boolean isPopupWindowShow = false;
    private View view;
    private AccountManager mAccountManager;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="初始化活动">

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_login"), container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 初始化变量
     */
    @Override
    protected void initVariable() {
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_account"));
        enterGameBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_login"));
        tvOtherLogin = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_other_login"));
        accountLlyt = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zw_res2_llyt_login_account"));
        userDao = UserDao.getInstance(getActivity());
        mAccountManager = new AccountManager();
        // Sets is_remember_password to true each time the views are bound, overwriting any earlier
        // value.
        PreferenceUtil.putBoolean(mContext, "is_remember_password", true);//默认记住密码
    }

    /**
     * 初始化活动
     */
    @Override
    protected void initView() {
        // Prefills the account box with the string that UserDao.findPassword returns for the key
        // "cur".
        accountEtx.setText(userDao.findPassword("cur"));
    }

    /**
     * 监听事件
     */
    @Override
    protected void initListener() {
        accountLlyt.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="点击事件监听">

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == accountLlyt.getId()) {
            chooseAccount();
        } else if (id == enterGameBtn.getId()) {
            login();
        } else if (id == tvOtherLogin.getId()) {
            //启动主界面并关闭当前界面
            new InvokeUi().invokeMain(mContext, null);
            ((Activity) mContext).finish();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="私有方法">

    /**
     * 登录按钮被点击 登录游戏
     */
    private void login() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(accountEtx.getText().toString());
        // The password is a fixed literal, not user input, so the typed account is the only value
        // taken from the screen.
        userInfo.setPassword("★★★★★★");
        UiUtil.showProgressDialog(getActivity());
        mAccountManager.login(getActivity(), userInfo, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // 登录成功 回调登录数据
                UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure(String msg) {
                // 登录失败 回调失败信息
                UnionSDK.sLoginInnerCallback.onFailure(msg);
            }
        });
    }

    /**
     * 从数据库选择登录过的账号
     */
    private void chooseAccount() {
        // A tap while the list is showing closes it. Otherwise a new popup is built from a fresh
        // query, so accounts saved since the last opening appear.
        if (popupWindow != null && isPopupWindowShow) {
            isPopupWindowShow = false;
            popupWindow.dismiss();
        } else {
            //关闭软键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the list is shown so it cannot cover the drop-down.
            imm.hideSoftInputFromWindow(accountLlyt.getWindowToken(), 0);
            userInfos = userDao.findAllByTimeOrder();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_lv_account"), null);
            accountLv = (ListView) view.findViewById(UIManager.getID(mContext, "zw_res2_lv_account"));
            accountLv.setVerticalScrollBarEnabled(false);
            accountLv.setAdapter(new AccountAdapter());
            accountLv.setOnItemClickListener(this);
            // 显示的行数，最多3行
            double totalHeight = userInfos.size() < 4 ? userInfos.size() : 3;
            popupWindow = new PopupWindow(view, accountLlyt.getWidth(), (int) (totalHeight * accountLlyt.getHeight() + 2 * totalHeight));
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            int[] location = new int[2];
            //获取在整个屏幕内的绝对坐标
            accountLlyt.getLocationOnScreen(location);
            //设置下拉框显示的位置
            popupWindow.showAtLocation(accountLlyt, Gravity.TOP | Gravity.LEFT, location[0], location[1] + accountLlyt.getHeight() - 1);
            isPopupWindowShow = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen account is read back from the tapped row's text view, not looked up in
        // userInfos by position.
        TextView itemTV = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_tv_item"));
        accountEtx.setText(itemTV.getText());
        popupWindow.dismiss();
        isPopupWindowShow = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes an open popup, because a PopupWindow sits in its own window
        // and would otherwise stay on screen.
        if (hidden) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                isPopupWindowShow = false;
            }
        }
    }

    /**
     * 通过反射清空子FragmentManager
     */
    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView");
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection before the normal teardown. If that field is missing or cannot be
            // accessed, the error is rethrown as a RuntimeException, so view teardown fails
            // outright.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(LoginFragment.this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDestroyView();
    }

    /**
     * Adapter over the userInfos list that chooseAccount loads; it reads that field on every call,
     * and each getView inflates a new row without reusing convertView.
     */
    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are account strings rather than UserInfo objects, and item ids are simply list
            // positions.
            return userInfos.get(position).getUserAccount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_tv_lv_account_item"), null);
            TextView itemTV = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_tv_item"));
            itemTV.setText(userInfos.get(position).getUserAccount());
            view.setBackgroundResource(UIManager.getDrawable(mContext, "zw_selector_lv_item_account"));
            return view;
        }
    }

    // </editor-fold>
}
