/*
 * Registers a new account from a typed name and password, then logs that account in and closes the
 * host activity with RESULT_OK. Input passes three checks in order: ValidatorUtil's account rule,
 * its password rule, and the agreement checkbox. The first failure shows a toast and stops.
 * AccountManager.register runs with a callback: on success, loginAndFinish performs the login; on
 * failure, the progress dialog is hidden and the server's message is shown. The two static helpers
 * are shared, and PhoneRegisterFragment calls both openProtocol and loginAndFinish.
 */
package com.oblalio.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.ValidatorUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui2.activity.FragmentCommonContainerActivity;

/**
 * 类的介绍：账号注册Fragment，注册成功后登录并关闭登录界面
 */
public class AccountRegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach. The success callback casts it to Activity, so the host must be an Activity.
     */
    private Context mContext;
    private View view;
    private EditText accountEtx;// 账号输入框
    private EditText passwordEtx;// 密码输入框
    private Button registerBtn;// 注册按钮
    private CheckBox agreementChk;// 同意用户协议
    private View protocolTv;// 用户协议链接

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_account_register"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_pwd"));
        registerBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_reg"));
        agreementChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "zw_res2_chk_agreement"));
        protocolTv = view.findViewById(UIManager.getID(mContext, "zw_res2_tv_protocol"));
    }

    /**
     * Nothing to prefill; the form starts blank.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == registerBtn.getId()) {
            register();
        } else if (id == protocolTv.getId()) {
            openProtocol(mContext);
        }
    }

    private void register() {
        // The account is trimmed before validation, so " abc123 " is checked and sent as "abc123".
        // The password is validated untrimmed.
        String account = accountEtx.getText().toString().trim();
        String password = passwordEtx.getText().toString();
        if (!ValidatorUtil.validateAccount(account)) {
            UiUtil.showShortToast(mContext, "账号为6-20位字母、数字或下划线～");
            return;
        }
        if (!ValidatorUtil.validatePassword(password)) {
            UiUtil.showShortToast(mContext, "密码长度为6-20位～");
            return;
        }
        if (!agreementChk.isChecked()) {
            UiUtil.showShortToast(mContext, "请先阅读并同意用户协议～");
            return;
        }
        // Final because the success callback reuses this same name and password for the login, so
        // the new account signs in without retyping.
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        UiUtil.showProgressDialog(mContext);
        new AccountManager().register(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                loginAndFinish((Activity) mContext, userInfo);
            }

            @Override
            public void onFailure(String msg) {
                // The UI-thread variants are used because this callback is not assumed to run on
                // the main thread.
                UiUtil.hideProgressDialogOnUiThread(mContext);
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }

    /**
     * 打开用户协议
     */
    static void openProtocol(Context context) {
        // Needs only a Context, so other fragments can call it without an instance of this one.
        Intent intent = new Intent(context, FragmentCommonContainerActivity.class);
        intent.putExtra("type", 12);
        context.startActivity(intent);
    }

    /**
     * Logs the new account in; the game hears the result through UnionSDK.sLoginInnerCallback. On
     * success the activity ends with RESULT_OK, which closes the login screen that started it.
     */
    static void loginAndFinish(final Activity activity, UserInfo userInfo) {
        // Login type 1 is the same value every login path in these fragments passes to
        // AccountManager.login.
        new AccountManager().login(activity, userInfo, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // Runs on the callback's own thread, before the finish is posted to the UI thread.
                UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setResult must come before finish, or the starter sees no result.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // On failure the activity stays open, and only the shared callback hears of it.
                UnionSDK.sLoginInnerCallback.onFailure(msg);
            }
        });
    }
}
