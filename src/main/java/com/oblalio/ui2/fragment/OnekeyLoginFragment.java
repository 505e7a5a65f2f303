/*
 * Logs in with a remembered account. initVariable reads the account through UserDao, initView
 * shows it, and the button sends it to AccountManager.login with the host
 * FragmentContainerActivity's callback. setUserAccount lets the host replace the account at any
 * time, and updates the label only once the label exists.
 */
package com.oblalio.ui2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui2.activity.FragmentContainerActivity;

/**
 * 类的介绍：一键登录Fragment，用记住的账号和保存的密码进入游戏
 */
public class OnekeyLoginFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View view;
    private TextView accountTv;// 记住的账号
    private Button loginBtn;// 进入游戏按钮
    /**
     * The account shown. It is read from the row "cur" when the views are set up; before that it
     * stays empty, so getUserAccount works on a fragment that was never shown.
     */
    private String userAccount = "";
    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_one_key_login"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountTv = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_account"));
        loginBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_login"));
        mAccountManager = new AccountManager();
        // This read replaces any value given to setUserAccount before the views existed.
        userAccount = UserDao.getInstance(mContext).findPassword("cur");
    }

    @Override
    protected void initView() {
        accountTv.setText(userAccount);
    }

    @Override
    protected void initListener() {
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == loginBtn.getId()) {
            login();
        }
    }

    /**
     * 用保存的密码登录
     */
    private void login() {
        // TextUtils.isEmpty also covers a null read from the DAO, so in that case the user is sent
        // to account or phone login.
        if (TextUtils.isEmpty(userAccount)) {
            UiUtil.showShortToast(mContext, "请使用账号或手机号登录～");
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(userAccount);
        // UnionLogin replaces this placeholder with the password saved for the account.
        userInfo.setPassword("★★★★★★");
        // The cast requires the host to be a FragmentContainerActivity; the progress dialog is
        // left to its callback.
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        UiUtil.showProgressDialog(activity);
        mAccountManager.login(activity, userInfo, 1, activity.getUnionCallBack());
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        // Null becomes empty, which login's emptiness check then rejects.
        this.userAccount = userAccount == null ? "" : userAccount;
        // Before initVariable the label is null, and the value kept here is later replaced by the
        // DAO read.
        if (accountTv != null) {
            accountTv.setText(this.userAccount);
        }
    }
}
