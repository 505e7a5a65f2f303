/*
 * Registers an account from a phone, SMS code and password, then logs in through
 * AccountRegisterFragment.loginAndFinish, which closes the host with RESULT_OK on success. The
 * get-code button uses PhoneLoginFragment.VerifyCodeSender with scene "register", and the protocol
 * link reuses AccountRegisterFragment.openProtocol. register checks the phone, the code, the
 * password and the agreement box in that order, and stops at the first failure with a toast. It
 * then sends one UserInfo to AccountManager.registerByPhone and keeps a second one for the login.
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
import android.widget.CheckBox;
import android.widget.EditText;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.ValidatorUtil;
import com.oblalio.ui.base.BaseFragment;

/**
 * 类的介绍：手机注册Fragment，账号名为手机号，注册成功后登录并关闭登录界面
 */
public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View view;
    private EditText phoneEtx;// 手机号输入框
    private EditText verifyCodeEtx;// 验证码输入框
    private Button getVerifyCodeBtn;// 获取验证码按钮
    private EditText passwordEtx;// 密码输入框
    private Button registerBtn;// 注册按钮
    private CheckBox agreementChk;// 同意用户协议
    private View protocolTv;// 用户协议链接
    /**
     * The timer for the get-code button; it is built in initVariable and cancelled in onDestroy.
     */
    private PhoneLoginFragment.VerifyCodeSender verifyCodeSender;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_phone_register"), container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so it does not update the button after the fragment is
        // destroyed.
        verifyCodeSender.cancel();
        super.onDestroy();
    }

    @Override
    protected void initVariable() {
        phoneEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_phone"));
        verifyCodeEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_verify_code"));
        getVerifyCodeBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_get_verify_code"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_pwd"));
        registerBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_reg"));
        agreementChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "zw_res2_chk_agreement"));
        protocolTv = view.findViewById(UIManager.getID(mContext, "zw_res2_tv_protocol"));
        verifyCodeSender = new PhoneLoginFragment.VerifyCodeSender(getVerifyCodeBtn);
    }

    /**
     * No prefill; all fields start blank.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        getVerifyCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == getVerifyCodeBtn.getId()) {
            // Scene "register" marks the code request for this flow; send validates the trimmed
            // phone itself.
            verifyCodeSender.send(getActivity(), phoneEtx.getText().toString().trim(), "register");
        } else if (id == registerBtn.getId()) {
            register();
        } else if (id == protocolTv.getId()) {
            AccountRegisterFragment.openProtocol(mContext);
        }
    }

    private void register() {
        String phone = phoneEtx.getText().toString().trim();
        String verifyCode = verifyCodeEtx.getText().toString().trim();
        // The password is not trimmed, as on the account register screen, so spaces count toward
        // ValidatorUtil's length rule.
        String password = passwordEtx.getText().toString();
        if (!ValidatorUtil.validatePhoneNum(phone)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
            return;
        }
        // Only presence is checked here; the server judges the code.
        if (TextUtils.isEmpty(verifyCode)) {
            UiUtil.showShortToast(mContext, "请输入验证码～");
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
        // This one carries the code for registration and sets no account name, unlike the login
        // copy below.
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phone);
        userInfo.setVerifyCode(verifyCode);
        userInfo.setPassword(password);
        // The new account is named by the phone; it logs in with that name and the password.
        final UserInfo loginInfo = new UserInfo();
        loginInfo.setUserAccount(phone);
        loginInfo.setPassword(password);
        // On success the dialog stays up while the login runs; only the failure branch hides it
        // here.
        UiUtil.showProgressDialog(mContext);
        new AccountManager().registerByPhone(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The cast requires the host to be an Activity, whose UI thread loginAndFinish
                // uses to finish it.
                AccountRegisterFragment.loginAndFinish((Activity) mContext, loginInfo);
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
}
