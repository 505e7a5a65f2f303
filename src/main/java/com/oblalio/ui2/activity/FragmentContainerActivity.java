/*
 * Hosts the login screens as fragments under a three-tab radio bar (one-key, account, phone) and
 * chooses which one to show. onCreate runs initVariable (user info from the intent or from
 * UserDao, view lookups, the four fragment instances), then initView (reads the "FragmentType"
 * extra and shows the matching fragment and tab icons), then initListener. switchFragment hides
 * the current fragment and adds or shows the target, tracked in curFragment. The callback from
 * getUnionCallBack forwards results to UnionSDK.sLoginInnerCallback and closes the activity on
 * success. onNewIntent repeats the selection when a running instance receives a new intent.
 */
package com.oblalio.ui2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.base.BaseFragment;
import com.oblalio.ui.base.BaseFragmentActivity;
import com.oblalio.ui2.fragment.AccountLoginFragment;
import com.oblalio.ui2.fragment.OneKeyRegisterFragment;
import com.oblalio.ui2.fragment.OnekeyLoginFragment;
import com.oblalio.ui2.fragment.PhoneLoginFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FragmentContainerActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Intent extra key for the serialized UserInfo read in initVariable.
     */
    public static final String USER_INFO = "user_info";
    /**
     * Static, so it is shared by every instance; the success callback resets it to false.
     */
    public static boolean isOneKeyRegister = false;
    private RadioGroup tabGroup;
    private RadioButton oneKeyLoginTabRbtn;
    private RadioButton accountLoginTabRbtn;
    private RadioButton phoneLoginTabRbtn;
    private FragmentManager fragmentManager;
    private OnekeyLoginFragment onekeyLoginFragment;
    private AccountLoginFragment accountLoginFragment;
    private PhoneLoginFragment phoneLoginFragment;
    private BaseFragment oneKeyRegisterFragment;

    private UserInfo mUserInfo;
    private UnionCallBack<LoginResponse> mUnionCallBack;

    private LinearLayout llContainerFragment;
    /**
     * The fragment now shown; switchFragment compares against it so picking the visible fragment
     * again starts no transaction.
     */
    private Fragment curFragment;
    /**
     * The activity's root content view, made invisible in onPause and visible again in onResume.
     */
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("FragmentContainerActivity >>>>>>>>>>>>>>>>>>>>>>>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "zw_res2_activity_container_fragment"));
        // Order matters: initView uses tabGroup, the fragments and mUserInfo set up here.
        // Listeners are attached last, so the tab check made in initView does not reach
        // onCheckedChanged.
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        content.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView() {
        // Missing extra defaults to 0. Codes: 0 picks one-key login or registration by saved
        // password, 6 one-key login, 7 one-key registration, 8 account, 9 phone. Any other value
        // shows no fragment, and adapterRadioBtn changes no icon.
        int fragmentType = getIntent().getIntExtra("FragmentType", 0);

        switch (fragmentType) {
            case 0:
                tabGroup.check(oneKeyLoginTabRbtn.getId());
                // An empty saved password means no remembered account, so registration is shown
                // instead of one-key login.
                if (mUserInfo.getPassword().isEmpty()) {
                    switchFragment(oneKeyRegisterFragment);
                } else {
                    switchFragment(onekeyLoginFragment);
                }
                break;
            case 6:
                tabGroup.check(oneKeyLoginTabRbtn.getId());
                switchFragment(onekeyLoginFragment);
                break;
            case 7:
                tabGroup.check(oneKeyLoginTabRbtn.getId());
                switchFragment(oneKeyRegisterFragment);
                break;
            case 8:
                tabGroup.check(accountLoginTabRbtn.getId());
                switchFragment(accountLoginFragment);
                break;
            case 9:
                tabGroup.check(phoneLoginTabRbtn.getId());
                switchFragment(phoneLoginFragment);
                break;
        }
        // Updates the tab icons to match the code; codes 0, 6 and 7 all mark the one-key tab.
        adapterRadioBtn(fragmentType);
    }

    /**
     * 切换 Fragment
     */
    private void switchFragment(Fragment to) {
        // isDestroyed exists only from API 17, so older devices skip this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
            return;

        if (curFragment != to) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (curFragment != null) {
                // Hiding rather than removing keeps the old fragment's views and entered text for
                // when it is shown again.
                ft.hide(curFragment);
            }
            // First use adds the fragment to the container; after that it is only shown. The add
            // uses commitAllowingStateLoss, which does not throw after state is saved, while show
            // uses commit, which does.
            if (!to.isAdded()) { // 先判断是否被add过
                ft.add(UIManager.getID(this, "zw_res2_flyt_fragment_container"), to).commitAllowingStateLoss();
            } else {
                ft.show(to).commit();
            }
            // Set at once even though the commit runs asynchronously, so a quick second call
            // already sees the new fragment.
            curFragment = to;
        }
    }

    @Override
    protected void initVariable() {
        // Captures the SDK's static callback at creation; later results go to this reference.
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
            UserDao userDao = UserDao.getInstance(getApplicationContext());
            // Two lookups: the "cur" entry gives the current account name, and that name then
            // gives its password, e.g. "cur" → "acc1" → acc1's password. The name must not be
            // null, since isEmpty is called on it.
            String userAccount = userDao.findPassword("cur");
            if (!userAccount.isEmpty()) {
                mUserInfo.setUserAccount(userAccount);
                mUserInfo.setPassword(userDao.findPassword(userAccount));
            }
        }
        // android.R.id.content is the frame that holds the inflated layout.
        content = findViewById(android.R.id.content);
        tabGroup = (RadioGroup) findViewById(UIManager.getID(this, "zw_res2_group_tab"));
        oneKeyLoginTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "zw_res2_rbtn_tab_one_key_login"));
        accountLoginTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "zw_res2_rbtn_tab_account_login"));
        phoneLoginTabRbtn = (RadioButton) findViewById(UIManager.getID(this, "zw_res2_rbtn_tab_phone_login"));

        llContainerFragment = (LinearLayout) findViewById(UIManager.getID(this, "zw_res2_ll_container_fragment"));

        fragmentManager = getSupportFragmentManager();

        // One instance of each fragment per activity; switchFragment reuses them instead of
        // creating new ones.
        oneKeyRegisterFragment = new OneKeyRegisterFragment();
        onekeyLoginFragment = new OnekeyLoginFragment();
        accountLoginFragment = new AccountLoginFragment();
        phoneLoginFragment = new PhoneLoginFragment();

        // Forces the remember-password preference to true every time the activity is created.
        PreferenceUtil.putBoolean(getApplicationContext(), "is_remember_password", true);

    }

    @Override
    protected void initListener() {
        oneKeyLoginTabRbtn.setOnClickListener(this);
        accountLoginTabRbtn.setOnClickListener(this);
        phoneLoginTabRbtn.setOnClickListener(this);

        // The checked-change listener only hides the keyboard; fragment switching happens in
        // onClick.
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Checks the clicked button explicitly so the group state matches the id handled below.
        tabGroup.check(id);
        if (id == phoneLoginTabRbtn.getId()) {
            adapterRadioBtn(9);
            switchFragment(phoneLoginFragment);
            // Carries an account typed on the one-key screen over to the phone screen once, then
            // clears it so the next switch does not copy it again.
            if (!onekeyLoginFragment.getUserAccount().isEmpty()) {
                phoneLoginFragment.setAccount(onekeyLoginFragment.getUserAccount());
                onekeyLoginFragment.setUserAccount("");
            }
        } else if (id == accountLoginTabRbtn.getId()) {
            adapterRadioBtn(8);
            switchFragment(accountLoginFragment);
        } else if (id == oneKeyLoginTabRbtn.getId()) {
            // Code 0 gives the same icons as 6 and 7; the fragment choice below mirrors initView's
            // case 0.
            adapterRadioBtn(0);
            if (mUserInfo.getPassword().isEmpty()) {
                switchFragment(oneKeyRegisterFragment);
            } else {
                switchFragment(onekeyLoginFragment);
            }
        }
    }


    /**
     * Returns the account-login tab button.
     */
    public RadioButton getLoginTabRbtn() {
        return accountLoginTabRbtn;
    }

    /**
     * Wraps the SDK callback so the activity can close itself after a successful login.
     */
    private UnionCallBack<LoginResponse> loginResponseUnionCallBack = new UnionCallBack<LoginResponse>() {
        @Override
        public void onSuccess(LoginResponse loginResponse) {

            mUnionCallBack.onSuccess(loginResponse);

            // Finishes before the static flag is reset; the flag is only cleared on success.
            FragmentContainerActivity.this.finish();
            if (isOneKeyRegister) {
                isOneKeyRegister = false;
            }

        }

        @Override
        public void onFailure(String msgText) {
            // Failure is forwarded while the activity stays open, so the user can retry.
            mUnionCallBack.onFailure(msgText);
        }
    };


    public UnionCallBack<LoginResponse> getUnionCallBack() {
        return loginResponseUnionCallBack;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        //隐藏软件盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The radio group's window token lets this hide the keyboard whichever field in the window
        // has focus.
        imm.hideSoftInputFromWindow(radioGroup.getWindowToken(), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(getComponentName() + " onNewIntent");
        super.onNewIntent(intent);
        // Defaults to -1 rather than initView's 0, so an intent without the extra leaves the
        // current screen as it is.
        int fragmentType = intent.getIntExtra("FragmentType", -1);
        if (fragmentType != -1) {

            switch (fragmentType) {
                case 0:
                    tabGroup.check(oneKeyLoginTabRbtn.getId());
                    if (mUserInfo.getPassword().isEmpty()) {
                        switchFragment(oneKeyRegisterFragment);
                    } else {
                        switchFragment(onekeyLoginFragment);
                    }
                    break;
                case 6:
                    tabGroup.check(oneKeyLoginTabRbtn.getId());
                    switchFragment(onekeyLoginFragment);
                    break;
                case 7:
                    tabGroup.check(oneKeyLoginTabRbtn.getId());
                    switchFragment(oneKeyRegisterFragment);
                    break;
                case 8:
                    tabGroup.check(accountLoginTabRbtn.getId());
                    switchFragment(accountLoginFragment);
                    // Only the account screen receives a prefilled value, taken from the "account"
                    // extra of the new intent.
                    accountLoginFragment.setAccount(intent.getStringExtra("account"));
                    break;
                case 9:
                    tabGroup.check(phoneLoginTabRbtn.getId());
                    switchFragment(phoneLoginFragment);
                    break;
            }
        }

    }


    /**
     * Empty body with no super call, so the Back key does not close the activity.
     */
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("FragmentContainerActivity: " + requestCode + "-----" + resultCode + "-----" + data);

        // Request codes 10 and 11 both finish the activity on RESULT_OK; other codes and results
        // leave it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    FragmentContainerActivity.this.finish();
                    break;
                case 11:

                    FragmentContainerActivity.this.finish();
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("FragmentContainerActivity >>>>>>>>>>>>>>>>>>>>>>>onDestroy");
    }

    /**
     * Sets top icons for all three tabs; only the tab for the given code uses its "checked"
     * drawable.
     */
    private void adapterRadioBtn(int type) {
        switch (type) {
            case 0:
            case 6:
            case 7:
                setRadioBtnCompoundDrawable(oneKeyLoginTabRbtn, "zw_res2_rbtn_quick_checked", false);
                setRadioBtnCompoundDrawable(accountLoginTabRbtn, "zw_res2_rbtn_account_normal", false);
                setRadioBtnCompoundDrawable(phoneLoginTabRbtn, "zw_res2_rbtn_phone_normal", true);
                break;
            case 8:
                setRadioBtnCompoundDrawable(oneKeyLoginTabRbtn, "zw_res2_rbtn_quick_normal", false);
                setRadioBtnCompoundDrawable(accountLoginTabRbtn, "zw_res2_rbtn_account_checked", false);
                setRadioBtnCompoundDrawable(phoneLoginTabRbtn, "zw_res2_rbtn_phone_normal", true);
                break;
            case 9:
                setRadioBtnCompoundDrawable(oneKeyLoginTabRbtn, "zw_res2_rbtn_quick_normal", false);
                setRadioBtnCompoundDrawable(accountLoginTabRbtn, "zw_res2_rbtn_account_normal", false);
                setRadioBtnCompoundDrawable(phoneLoginTabRbtn, "zw_res2_rbtn_phone_checked", true);
                break;
        }
    }

    private void setRadioBtnCompoundDrawable(RadioButton radioButton, String drawableId, boolean isPhone) {
        // The drawable is looked up by resource name at runtime through UIManager.
        Drawable drawableTop = getResources().getDrawable(UIManager.getDrawable(this, drawableId));
        if (!isPhone) {
            // Tab icons are 18 dp square; the phone icon is 12.56 dp wide and 18 dp high.
            drawableTop.setBounds(0, 0, UiUtil.dp2px(this, 18), UiUtil.dp2px(this, 18));
        } else {
            drawableTop.setBounds(0, 0, UiUtil.dp2px(this, 12.56f), UiUtil.dp2px(this, 18));
        }
        /**
         * 使用这个方法时必须设置drawableTop的范围(setBounds)
         * 否则图片不显示
         */
        radioButton.setCompoundDrawables(null, drawableTop, null, null);
    }

    /**
     * 将登录界面当前 屏幕 截屏并保存到相册
     *
     * @param account 即保存的 截屏 图片名 为 account.png
     * @return 是否保存成功
     */
    public boolean saveAccountToCamera(String account) {
        boolean isSaved = false;
        // Without mounted external storage nothing is written and the method returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fout = null;
            File cameraDirectory = Environment
                    .getExternalStorageDirectory();
            // Saves under DCIM/Camera with the account as the file name, e.g. "acc1" gives
            // acc1.png, replacing any file of that name.
            String picPath = cameraDirectory + "/DCIM/Camera/";
            File photo = new File(picPath, account + ".png");
            File imageFileDir = new File(picPath);

            if (!imageFileDir.exists()) {
                imageFileDir.mkdirs();
            }
            View view = llContainerFragment;

            // Captures only the fragment container layout, not the whole screen, through the
            // view's drawing cache.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            try {
                fout = new FileOutputStream(photo);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
                fout.flush();
                fout.close();
                // The media-scanner broadcast makes the new image appear in gallery apps.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                        , Uri.fromFile(photo));
                this.sendBroadcast(scanIntent);
                // Reports the compress result only when writing and closing finished without an
                // exception.
                isSaved = isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (fout != null) fout.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isSaved;
    }
}
