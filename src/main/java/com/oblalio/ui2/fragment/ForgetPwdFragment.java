/*
 * Resets a forgotten password in two server steps: first a verification code is requested for a
 * phone number, then the phone number, code and new password are submitted together. Both steps go
 * through one AccountManager and run only after the local ValidatorUtil checks pass. The
 * isVerifyCodeBtnClick flag and the 60-second CountDownTimer link the steps. Submitting is refused
 * until a code request has been sent, and the code button stays unclickable while the timer runs.
 * On success the hosting activity is finished and FragmentContainerActivity is started with the
 * account passed along.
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
import com.oblalio.ui2.activity.FragmentContainerActivity;

/**
 * 类的介绍：忘记密码Fragment
 */
public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private Context mContext;
    private Button sureBtn;// 确定按钮
    private Button getVerificationCodeBtn;// 获取验证码按钮
    private EditText accountEtx;// 账号输入框 这里一般输入的是手机号
    private EditText verifyCodeEtx;// 验证码输入框
    private EditText passwordEtx;// 新密码
    private View view;
    private AccountManager mAccountManager;// 账号管理类
    /**
     * Becomes true when a code request is sent; nothing in this class sets it back to false, so it
     * stays true even after that request fails.
     */
    private boolean isVerifyCodeBtnClick = false;//判断是否点击了获取验证码按钮 用于验证判断使用
    // 定义验证码计时器  总时长60秒  间隔1秒
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        // 计时过程
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time: with 59,400 ms left the button shows
            // 59 followed by the resend text.
            getVerificationCodeBtn.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        // 计时完毕时触发
        @Override
        public void onFinish() {
            // Re-enables the button that requestVerifyCode disabled when it started the timer.
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="初始化活动">
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_forget_pwd"), container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // A countdown still running when the screen closes would keep updating its button.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 初始化变量
     */
    @Override
    protected void initVariable() {
        // Views are bound here rather than in initView, and initListener needs sureBtn and
        // getVerificationCodeBtn, so this must run before initListener.
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_phone"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_pwd"));
        sureBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_sure"));
        verifyCodeEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zw_res2_etx_verify_code"));
        getVerificationCodeBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_get_verify_code"));
        mAccountManager = new AccountManager();
    }

    /**
     * 初始化活动
     */
    @Override
    protected void initView() {

    }

    /**
     * 监听事件
     */
    @Override
    protected void initListener() {
        sureBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="点击事件监听">

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by comparing view ids, which relies on their ids
        // differing in the layout.
        super.onClick(v);
        int id = v.getId();
        if (id == sureBtn.getId()) {
            forgetPwd();
        } else if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();
        }
    }

    /**
     * 请求服务端发送验证码
     */
    private void requestVerifyCode() {
        final String account = accountEtx.getText().toString();
        // 1.检查输入的手机是否正确
        if (!ValidatorUtil.validatePhoneNum(account)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
            return;
        }
        // 改变按钮状态
        getVerificationCodeBtn.setClickable(false);
        countDownTimer.start();
        // 这里要执行的是请求服务器发送验证码
        isVerifyCodeBtnClick = true;
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(account);
        userInfo.setUnionEvent("forgot_password");
        mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // 发送成功 不需要执行操作 只是获取验证码需要一定的时长
            }

            // A failure resets the code button at once, so the user can retry without waiting out
            // the 60 seconds; the cast assumes the Context from onAttach is an Activity.
            @Override
            public void onFailure(String msg) {
                // 提示错误信息
                UiUtil.showShortToastOnUiThread(mContext, msg);
                // 停止计时计时器
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling stops further onTick calls, and CountDownTimer does not call
                        // onFinish after cancel, so the text and clickability are restored by hand
                        // here.
                        countDownTimer.cancel();
                        getVerificationCodeBtn.setClickable(true);
                        getVerificationCodeBtn.setText("重新发送");
                    }
                });

            }
        });
    }

    /**
     * 忘记密码 修改密码
     */
    private void forgetPwd() {
        final String account = accountEtx.getText().toString();
        final String password = passwordEtx.getText().toString();
        String verifyCode = verifyCodeEtx.getText().toString();
        // 1.输入账号检测 也就是手机号检测
        if (!ValidatorUtil.validatePhoneNum(account)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
            return;
        }
        // 判断验证码按钮
        if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(mContext, "请先获取验证码～");
            return;
        }
        // 2.验证码是否为空
        if (TextUtils.isEmpty(verifyCode)) {
            UiUtil.showShortToast(mContext, "请输入验证码～");
            return;
        }
        // 3.检查新密码
        if (!ValidatorUtil.validatePassword(password)) {
            UiUtil.showShortToast(mContext, "密码不能少于6位哦～");
            return;
        }
        // 密码和验证码都合法 通知请求服务器
        UiUtil.showProgressDialog(mContext);
        UserInfo userInfo = new UserInfo();
        userInfo.setTelNum(account);
        userInfo.setNewPassword(password);
        userInfo.setVerifyCode(verifyCode);
        mAccountManager.forgetPassword(userInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // 关闭加载对话框
                UiUtil.hideProgressDialog(mContext);
                UiUtil.showShortToastOnUiThread(mContext, "修改成功,请重新登录");
                // 修改成功 关闭当前忘记密码界面 然后把界面跳转到登录页面去
                ((Activity) mContext).finish();
                // 跳转到登录界面
                Intent intent = new Intent(mContext, FragmentContainerActivity.class);
                // 设置登录Fragment
                intent.putExtra("FragmentType", 8);
                // 传入账号
                intent.putExtra("account", account);
                // The typed account travels as the account extra, so the next screen receives the
                // number just used to reset the password.
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                // 关闭加载对话框
                UiUtil.hideProgressDialog(mContext);
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }
    // </editor-fold>
}
