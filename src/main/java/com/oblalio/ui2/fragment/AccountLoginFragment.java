/*
 * Shows an account-and-password login form and sends the entered UserInfo to AccountManager.login,
 * with the host FragmentContainerActivity's callback receiving the result. The layout is inflated
 * in onCreateView, and initVariable looks up the widgets from that view, so it must run after
 * onCreateView. An account passed to setAccount is held in a field, so it reaches the input box
 * whether it arrives before or after the views exist. The forgot-password and register links each
 * open FragmentCommonContainerActivity with a "type" extra: the first with a plain start, the
 * second for a result.
 */
package com.oblalio.ui2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui2.activity.FragmentCommonContainerActivity;
import com.oblalio.ui2.activity.FragmentContainerActivity;

/**
 * 类的介绍：账号密码登录Fragment
 */
public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used for resource lookups, toasts and intents, so every use assumes the
     * fragment is attached.
     */
    private Context mContext;
    private View view;
    private EditText accountEtx;// 账号输入框
    private EditText passwordEtx;// 密码输入框
    private Button loginBtn;// 登录按钮
    private View forgetPwdLlyt;// 忘记密码
    private View accountRegisterLlyt;// 账号注册
    /**
     * Account handed in by setAccount, kept until the views exist (the fragment may be added after
     * the call).
     */
    private String account = "";
    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name at runtime through UIManager, not from a generated id,
        // and initVariable reads its widgets from this view.
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_account_login"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_pwd"));
        loginBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_login"));
        forgetPwdLlyt = view.findViewById(UIManager.getID(mContext, "zw_res2_ll_forget_pwd"));
        accountRegisterLlyt = view.findViewById(UIManager.getID(mContext, "zw_res2_ll_account_register"));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
        // Shows whatever setAccount stored before the views existed, or an empty string if it was
        // never called.
        accountEtx.setText(account);
    }

    @Override
    protected void initListener() {
        loginBtn.setOnClickListener(this);
        forgetPwdLlyt.setOnClickListener(this);
        accountRegisterLlyt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Branches compare against the ids of the field views, so a click from any other view does
        // nothing here.
        if (id == loginBtn.getId()) {
            login();
        } else if (id == forgetPwdLlyt.getId()) {
            Intent intent = new Intent(mContext, FragmentCommonContainerActivity.class);
            intent.putExtra("type", 16);
            // A plain start, so no result comes back to this screen on this path.
            startActivity(intent);
        } else if (id == accountRegisterLlyt.getId()) {
            Intent intent = new Intent(mContext, FragmentCommonContainerActivity.class);
            intent.putExtra("type", 10);
            // Started by the activity, so FragmentContainerActivity.onActivityResult sees code 10.
            getActivity().startActivityForResult(intent, 10);
        }
    }

    /**
     * 填入账号并清空密码（找回密码后返回登录界面时调用）
     */
    public void setAccount(String account) {
        // Null is stored as an empty string, so initView never sets null text.
        this.account = account == null ? "" : account;
        // Before initVariable the input box is null, and the value waits in the field until
        // initView.
        if (accountEtx != null) {
            accountEtx.setText(this.account);
            passwordEtx.setText("");
        }
    }

    private void login() {
        // Only the account is trimmed; the password is sent as typed, so leading or trailing
        // spaces are part of it.
        String account = accountEtx.getText().toString().trim();
        String password = passwordEtx.getText().toString();
        if (TextUtils.isEmpty(account)) {
            UiUtil.showShortToast(mContext, "请输入账号～");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UiUtil.showShortToast(mContext, "请输入密码～");
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        // The cast requires the host to be a FragmentContainerActivity. The progress dialog shown
        // next is not hidden in this method; the host's callback receives the login result.
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        UiUtil.showProgressDialog(activity);
        mAccountManager.login(activity, userInfo, 1, activity.getUnionCallBack());
    }
}
