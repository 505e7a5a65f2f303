/*
 * Fetches a server-generated account and password as soon as the view is set up, lets the user
 * edit the password, then registers and logs in with them. requestRegisterInfo fills the two
 * fields on the UI thread. register checks that an account has arrived and that the password
 * passes ValidatorUtil, then calls AccountManager.register. On success, on the UI thread, it tries
 * to save the credentials to the photo album through the host and sets the static flag
 * FragmentContainerActivity.isOneKeyRegister. It then logs in with the host's callback. mContext
 * is cast to FragmentContainerActivity, so the host must be one.
 */
package com.oblalio.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.ValidatorUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui2.activity.FragmentContainerActivity;

/**
 * 类的介绍：一键注册Fragment，服务器生成账号和密码，注册后截图保存并登录
 */
public class OneKeyRegisterFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View view;
    private TextView accountTv;// 生成的账号
    private EditText passwordEtx;// 生成的密码，可修改
    private Button registerBtn;// 立即注册按钮
    /**
     * One instance serves the fetch, the register and the login calls of this fragment.
     */
    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_one_key_register"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountTv = (TextView) view.findViewById(UIManager.getID(mContext, "zw_res2_tx_one_key_register_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_one_key_register_pwd"));
        registerBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_at_once_register"));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
        // Fetching starts when the views are set up, not on a click, so the fields fill without
        // user action.
        requestRegisterInfo();
    }

    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == registerBtn.getId()) {
            register();
        }
    }

    /**
     * 向服务器获取生成的账号和密码
     */
    private void requestRegisterInfo() {
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountTv.setText(userInfo.getUserAccount());
                        passwordEtx.setText(userInfo.getPassword());
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // On failure the fields stay empty, and a later register press starts a new fetch.
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }

    /**
     * 注册生成的账号，成功后截图保存到相册并登录
     */
    private void register() {
        // Read from the TextView, so it stays empty until a fetch has succeeded.
        final String account = accountTv.getText().toString();
        String password = passwordEtx.getText().toString();
        // An empty account means no fetch has succeeded yet. A new fetch starts and this press
        // ends, so the user presses again once the fields fill.
        if (TextUtils.isEmpty(account)) {
            UiUtil.showShortToast(mContext, "正在获取账号，请稍候～");
            requestRegisterInfo();
            return;
        }
        // Only the password is validated, since the user may have edited it; the account is used
        // as the server gave it.
        if (!ValidatorUtil.validatePassword(password)) {
            UiUtil.showShortToast(mContext, "密码长度为6-20位～");
            return;
        }
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        UiUtil.showProgressDialog(mContext);
        mAccountManager.register(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                final FragmentContainerActivity activity = (FragmentContainerActivity) mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast appears only when saving returned true; the login goes ahead
                        // either way.
                        if (activity.saveAccountToCamera(account)) {
                            UiUtil.showShortToast(activity, "账号密码已截图保存到相册");
                        }
                        // Set before the login call, so it is already true when the host's
                        // callback runs.
                        FragmentContainerActivity.isOneKeyRegister = true;
                        mAccountManager.login(activity, userInfo, 1, activity.getUnionCallBack());
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialogOnUiThread(mContext);
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }
}
