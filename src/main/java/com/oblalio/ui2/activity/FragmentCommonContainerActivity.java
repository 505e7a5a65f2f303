/*
 * Hosts one of several account-related fragments, chosen by an int "type" extra. Each type sets a
 * title from string resources, except the login type, which hides the title bar and split line.
 * The same type field also decides how the back key behaves.
 */
package com.oblalio.ui2.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.core.res.UIManager;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragmentActivity;
import com.oblalio.ui2.fragment.AccountRegisterFragment;
import com.oblalio.ui2.fragment.BindPhoneFragment;
import com.oblalio.ui2.fragment.FeedBackFragment;
import com.oblalio.ui2.fragment.ForgetPwdFragment;
import com.oblalio.ui2.fragment.LoginFragment;
import com.oblalio.ui2.fragment.PhoneRegisterFragment;
import com.oblalio.ui2.fragment.ProtocolFragment;

/**
 * 一些通用fragment容器activity
 *
 */
public class FragmentCommonContainerActivity extends BaseFragmentActivity {


    private ImageView btn_back;
    private TextView title;
    /**
     * Read from the intent in initVariable and read again in onBackPressed. It is 0 when the extra
     * is missing.
     */
    private int type;
    private RelativeLayout rl_titlebar;
    private View split_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView in initView; Android throws if it
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_res2_activity_fragment_common_container"));
        title = (TextView) findViewById(UIManager.getID(this, "zw_res2_title"));
        btn_back = (ImageView) findViewById(UIManager.getID(this, "zw_res2_back"));
        rl_titlebar = (RelativeLayout) findViewById(UIManager.getID(this, "zw_res2_rl_titlebar"));
        split_line = findViewById(UIManager.getID(this, "zw_res2_split_line"));
    }

    @Override
    protected void initVariable() {
        type = getIntent().getIntExtra("type", 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Types 10 to 16 map to register-by-account, register-by-phone, protocol, feedback,
        // bind-phone, login and find-password. Any other value, such as the missing-extra 0, adds
        // no fragment, and the empty transaction is still committed.
        switch (type) {
            case 10:
                title.setText(UIManager.getString(this, "zw_res2_account_register"));
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new AccountRegisterFragment());
                break;
            case 11:
                title.setText(UIManager.getString(this, "zw_res2_phone_register"));
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new PhoneRegisterFragment());
                break;
            case 12:
                title.setText(UIManager.getString(this, "zw_res2_protocol_title"));
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new ProtocolFragment());
                break;
            case 13:
                title.setText(UIManager.getString(this, "zw_res2_feedback"));
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new FeedBackFragment());
                break;
            case 14:
                title.setText(UIManager.getString(this, "zw_res2_bind_phone"));
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new BindPhoneFragment());
                break;
            case 15:
                rl_titlebar.setVisibility(View.GONE);
                split_line.setVisibility(View.GONE);
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new LoginFragment());
                break;
            case 16:
                title.setText(UIManager.getString(this, "zw_res2_find_pwd"));
                transaction.replace(UIManager.getID(this, "zw_container_layout_main_frame"), new ForgetPwdFragment());
                break;
            default:
                break;
        }
        // The replace is recorded on the back stack, but onBackPressed finishes the activity
        // rather than popping just this entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (type == 15){
            //登录界面不响应返回键
        }else{
            // finish() runs before the default handling, so back closes the whole container
            // instead of leaving an empty frame after the fragment is popped.
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog a fragment left open before the activity is destroyed.
        UiUtil.hideProgressDialogOnUiThread(FragmentCommonContainerActivity.this);
        super.onDestroy();
    }
}
