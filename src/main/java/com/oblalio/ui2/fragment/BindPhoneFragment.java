/*
 * Binds a phone number to the logged-in account identified by the token and uid read from the host
 * activity's Intent. The get-code button goes through PhoneLoginFragment.VerifyCodeSender with
 * scene "bind", which runs the 60-second countdown on that button. bind validates the phone,
 * checks that a code was typed, and calls AccountManager.bindTel. Success shows a toast and
 * finishes the activity; failure hides the progress dialog and shows the server message. The
 * checkbox mirrors the preference is_remind_bind_phone both ways: it is read in initView and
 * written on every change.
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
import android.widget.CompoundButton;
import android.widget.EditText;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.ValidatorUtil;
import com.oblalio.ui.base.BaseFragment;

/**
 * 类的介绍：绑定手机Fragment（登录后提醒绑定），token 和 uid 来自启动它的 Intent
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View view;
    private EditText phoneEtx;// 手机号输入框
    private EditText verifyCodeEtx;// 验证码输入框
    private Button getVerifyCodeBtn;// 获取验证码按钮
    private Button bindBtn;// 绑定按钮
    private CheckBox nextRemindChk;// 下次不再提醒
    /**
     * Owns the countdown tied to getVerifyCodeBtn; it is created in initVariable and cancelled in
     * onDestroy.
     */
    private PhoneLoginFragment.VerifyCodeSender verifyCodeSender;
    /**
     * Null if the Intent lacks the extra; both values are passed to bindTel as they are.
     */
    private String token;
    private String uid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_bind_phone"), container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so onTick no longer writes to the button of a destroyed view.
        verifyCodeSender.cancel();
        super.onDestroy();
    }

    @Override
    protected void initVariable() {
        phoneEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_phone"));
        verifyCodeEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_verify_code"));
        getVerifyCodeBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_get_verify_code"));
        bindBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_bind_phone"));
        nextRemindChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "zw_res2_chk_next_remind"));
        verifyCodeSender = new PhoneLoginFragment.VerifyCodeSender(getVerifyCodeBtn);
        // Read from the host's Intent, so this screen depends on its launcher putting "token" and
        // "uid" there.
        token = getActivity().getIntent().getStringExtra("token");
        uid = getActivity().getIntent().getStringExtra("uid");
    }

    @Override
    protected void initView() {
        // The box starts from the stored value; PreferenceUtil.getBoolean decides what an
        // unwritten key returns.
        nextRemindChk.setChecked(PreferenceUtil.getBoolean(mContext, "is_remind_bind_phone"));
    }

    @Override
    protected void initListener() {
        getVerifyCodeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        // LogicAction.checkBindTel stops asking once this is set.
        nextRemindChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putBoolean(mContext, "is_remind_bind_phone", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == getVerifyCodeBtn.getId()) {
            // Scene "bind" tells the server which flow the code is for. The phone is trimmed here,
            // and send validates it before any countdown starts.
            verifyCodeSender.send(getActivity(), phoneEtx.getText().toString().trim(), "bind");
        } else if (id == bindBtn.getId()) {
            bind();
        }
    }

    private void bind() {
        String phone = phoneEtx.getText().toString().trim();
        // The code is trimmed, and only its presence is checked here; its correctness is left to
        // the server.
        String verifyCode = verifyCodeEtx.getText().toString().trim();
        if (!ValidatorUtil.validatePhoneNum(phone)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            UiUtil.showShortToast(mContext, "请输入验证码～");
            return;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phone);
        userInfo.setVerifyCode(verifyCode);
        userInfo.setToken(token);
        userInfo.setUid(uid);
        // The dialog is hidden in both callback branches below.
        UiUtil.showProgressDialog(mContext);
        new AccountManager().bindTel(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                UiUtil.hideProgressDialogOnUiThread(mContext);
                UiUtil.showShortToastOnUiThread(mContext, "绑定成功");
                final Activity activity = (Activity) mContext;
                // finish is posted to the UI thread because this callback is not assumed to run on
                // the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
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
