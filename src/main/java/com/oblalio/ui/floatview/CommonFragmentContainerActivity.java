/*
 * A real-name form. It shows the account name and any name and ID number prefilled from the
 * intent. On save it checks that both fields are non-empty and that UserManager holds a user, then
 * sends them through AccountManager.identityBind behind a progress dialog. On success it shows a
 * toast, reopens the pay page from PayManager's order when is_from_pay was set, and closes; on
 * failure it hides the dialog and shows the returned message.
 */
package com.oblalio.ui.floatview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.core.action.UiAction;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.pay.PayManager;
import com.oblalio.core.usercenter.UserManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragmentActivity;

/**
 * 实名认证界面; with is_from_pay the payment goes on after success.
 */
public class CommonFragmentContainerActivity extends BaseFragmentActivity {

    private TextView title;
    private View btn_back;
    private TextView tvUser;
    private EditText etName;
    private EditText etIdCard;
    private View btnSave;
    private boolean isFromPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView inside initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        // initVariable fills the views that initView found, so this order must hold.
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_fragment_real_name"));
        title = (TextView) findViewById(UIManager.getID(this, "zw_float_btn_account_title"));
        btn_back = findViewById(UIManager.getID(this, "zw_float_btn_account_back"));
        tvUser = (TextView) findViewById(UIManager.getID(this, "zw_float_btn_account_user_name"));
        etName = (EditText) findViewById(UIManager.getID(this, "zw_real_name_name"));
        etIdCard = (EditText) findViewById(UIManager.getID(this, "zw_real_name_id_card"));
        btnSave = findViewById(UIManager.getID(this, "zw_real_name_btn_save"));
    }

    @Override
    protected void initVariable() {
        title.setText(getIntent().getStringExtra("type"));
        isFromPay = getIntent().getBooleanExtra("is_from_pay", false);
        // A missing user_name extra formats as the text null, giving 账号：null.
        tvUser.setText(String.format("账号：%s", getIntent().getStringExtra("user_name")));
        etName.setText(getIntent().getStringExtra("real_name"));
        etIdCard.setText(getIntent().getStringExtra("id_card"));
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class hides the soft keyboard before the button is handled.
        super.onClick(v);
        if (v == btn_back) {
            finish();
        } else if (v == btnSave) {
            save();
        }
    }

    private void save() {
        // Both fields are trimmed, so input of only spaces counts as empty and is rejected below.
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UiUtil.showShortToast(this, "请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            UiUtil.showShortToast(this, "请输入身份证号");
            return;
        }
        UnionUserInfo user = UserManager.getInstance().getUserInfo();
        // Checked before the dialog shows, so a missing user leaves no spinner running.
        if (user == null) {
            UiUtil.showShortToast(this, "请重新登录");
            return;
        }
        UiUtil.showProgressDialog(this);
        // The callback may arrive off the main thread. Success moves back with runOnUiThread, and
        // failure uses UiUtil helpers that post to the main thread themselves.
        new AccountManager().identityBind(user.getAccess_token(), name, idCard, user.getUnion_user_id(), new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.hideProgressDialog(CommonFragmentContainerActivity.this);
                        UiUtil.showShortToast(CommonFragmentContainerActivity.this, "实名认证成功");
                        // With is_from_pay, the pay page reopens with the user and order that
                        // PayManager.init stored.
                        if (isFromPay) {
                            PayManager payManager = PayManager.getInstance();
                            new UiAction().invokePayUI(CommonFragmentContainerActivity.this, payManager.getUserInfo(), payManager.getPayInfo(), UiAction.PAY_URL);
                        }
                        // finish comes after the pay page is started, so this form leaves the back
                        // stack underneath it.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialogOnUiThread(CommonFragmentContainerActivity.this);
                UiUtil.showShortToastOnUiThread(CommonFragmentContainerActivity.this, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This dismisses the dialog only if this activity owns it, so a request still running when
        // the screen closes does not leave it showing.
        UiUtil.hideProgressDialogOnUiThread(this);
        super.onDestroy();
    }
}
