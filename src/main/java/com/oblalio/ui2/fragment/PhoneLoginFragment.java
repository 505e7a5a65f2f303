/*
 * Logs in with a phone number and SMS code. It also defines VerifyCodeSender, the
 * countdown-plus-request helper that the phone register and bind-phone screens reuse. The get-code
 * button calls send with scene "login". login validates the phone, checks that a code was typed,
 * and passes a UserInfo holding only the phone and code to AccountManager.login with the host
 * FragmentContainerActivity's callback. setAccount prefills the phone only when the given account
 * is itself a valid phone number, and keeps it in a field until the views exist.
 */
package com.oblalio.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.core.utils.ValidatorUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui2.activity.FragmentCommonContainerActivity;
import com.oblalio.ui2.activity.FragmentContainerActivity;

/**
 * 类的介绍：手机号+短信验证码登录Fragment
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View view;
    private EditText phoneEtx;// 手机号输入框
    private EditText verifyCodeEtx;// 验证码输入框
    private Button getVerifyCodeBtn;// 获取验证码按钮
    private Button loginBtn;// 登录按钮
    private View phoneRegisterLlyt;// 手机注册
    /**
     * Created in initVariable and tied to getVerifyCodeBtn; onDestroy cancels it.
     */
    private VerifyCodeSender verifyCodeSender;
    /** Phone handed in by setAccount, kept until the views exist. */
    private String phone = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_phone_login"), container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so onTick does not keep writing to the button of a destroyed view.
        verifyCodeSender.cancel();
        super.onDestroy();
    }

    @Override
    protected void initVariable() {
        phoneEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_phone"));
        verifyCodeEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_verify_code"));
        getVerifyCodeBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_get_verify_code"));
        loginBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_login"));
        phoneRegisterLlyt = view.findViewById(UIManager.getID(mContext, "zw_res2_ll_phone_register"));
        verifyCodeSender = new VerifyCodeSender(getVerifyCodeBtn);
    }

    @Override
    protected void initView() {
        // Empty unless setAccount received a valid phone before the views existed.
        phoneEtx.setText(phone);
    }

    @Override
    protected void initListener() {
        getVerifyCodeBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        phoneRegisterLlyt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == getVerifyCodeBtn.getId()) {
            // The phone is trimmed here, and send validates it before starting the countdown.
            verifyCodeSender.send(getActivity(), phoneEtx.getText().toString().trim(), "login");
        } else if (id == loginBtn.getId()) {
            login();
        } else if (id == phoneRegisterLlyt.getId()) {
            Intent intent = new Intent(mContext, FragmentCommonContainerActivity.class);
            intent.putExtra("type", 11);
            // Started by the activity, so FragmentContainerActivity.onActivityResult sees code 11.
            getActivity().startActivityForResult(intent, 11);
        }
    }

    /**
     * 填入手机号（账号是手机号时才填入）
     */
    public void setAccount(String account) {
        // Accounts that are not phone numbers change nothing, so an account name like "player01"
        // leaves any earlier phone in place.
        if (!ValidatorUtil.validatePhoneNum(account)) {
            return;
        }
        phone = account;
        if (phoneEtx != null) {
            phoneEtx.setText(phone);
        }
    }

    private void login() {
        String phone = phoneEtx.getText().toString().trim();
        String verifyCode = verifyCodeEtx.getText().toString().trim();
        // Checked again because the field may have changed since the code was requested.
        if (!ValidatorUtil.validatePhoneNum(phone)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            UiUtil.showShortToast(mContext, "请输入验证码～");
            return;
        }
        // No account name: UnionLogin logs in by phone.
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(phone);
        userInfo.setVerifyCode(verifyCode);
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        // The cast requires the host to be a FragmentContainerActivity, whose callback receives
        // the login result.
        UiUtil.showProgressDialog(activity);
        new AccountManager().login(activity, userInfo, 1, activity.getUnionCallBack());
    }

    /**
     * 获取验证码按钮的60秒倒计时，并请求服务器发送验证码。手机注册和绑定手机也用它。
     */
    static class VerifyCodeSender extends CountDownTimer {
        private final Button button;

        VerifyCodeSender(Button button) {
            // The countdown lasts 60 000 ms in total with a tick every 1 000 ms.
            super(60 * 1000, 1000);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, so 59 400 ms left shows 59, and a tick under 1 000 ms would
            // show 0.
            button.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Re-enables the button that send disabled and resets its text.
            button.setClickable(true);
            button.setText("重新发送");
        }

        /**
         * Checks the phone, starts the countdown and asks the server for a code of the given scene.
         * A failure stops the countdown and shows the server's message.
         */
        void send(final Activity activity, String phone, String scene) {
            if (!ValidatorUtil.validatePhoneNum(phone)) {
                UiUtil.showShortToast(activity, "手机号码不正确～");
                return;
            }
            // Disabled before the request so taps during the countdown send nothing; onFinish
            // makes it clickable again.
            button.setClickable(false);
            start();
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(phone);
            // The scene string from the callers ("login", "register" or "bind") travels in the
            // union event field.
            userInfo.setUnionEvent(scene);
            new AccountManager().requestVerifyCode(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // On success the countdown keeps running, and the button stays disabled until
                    // it ends.
                    UiUtil.showShortToastOnUiThread(activity, "验证码已发送");
                }

                @Override
                public void onFailure(final String msg) {
                    // Posted to the UI thread because it touches the button and shows a toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToast(activity, msg);
                            // CountDownTimer.cancel does not call onFinish, so onFinish is called
                            // directly to re-enable the button.
                            cancel();
                            onFinish();
                        }
                    });
                }
            });
        }
    }
}
