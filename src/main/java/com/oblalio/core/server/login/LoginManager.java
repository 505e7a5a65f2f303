/*
 * Runs a login through the ILogin that LoginFactory picks, and keeps the calling Activity in a
 * static soft reference for later UI work. login stores that reference before dispatching.
 * LoginInnerCallback reads the reference on success to set the is_login preference, hide the
 * progress dialog on the UI thread and notify observers, and on failure to show a toast. So login
 * must already have run, and its Activity must still be reachable, before an inner callback fires.
 */
package com.oblalio.core.server.login;

import android.app.Activity;
import android.content.Context;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.ILogin;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.observer.EventMessage;
import com.oblalio.core.server.observer.ObserverManager;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.UiUtil;

import java.lang.ref.SoftReference;

public class LoginManager {
    private static LoginManager mInstance;
    public static final String LOGIN_ON_BACK_PRESSED = "onBackPressed";

    /**
     * Static and shared by every LoginInnerCallback; each login call replaces it. A SoftReference
     * lets the Activity still be reclaimed.
     */
    private static SoftReference<Activity> mActivity;

    private LoginManager() {
    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    public void login(Context context, UserInfo userInfo, int platform, UnionCallBack<LoginResponse> apiCallBack) {
        LogUtil.d("LoginManager login, platform is = " + platform);
        // The cast throws ClassCastException unless context is an Activity.
        mActivity = new SoftReference<>((Activity) context);
        ILogin iLogin = LoginFactory.getLoginInstance(platform);
        iLogin.login(context, userInfo, apiCallBack);
    }

    public class LoginInnerCallback implements UnionCallBack<LoginResponse> {

        private UnionCallBack unionCallBack;

        public LoginInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(final LoginResponse loginResponse) {
            LogUtil.d("LoginInnerCallback onSuccess");

            // The preference write runs on the calling thread, before the UI work is posted.
            PreferenceUtil.putBoolean(mActivity.get().getApplicationContext(), "is_login", true);

            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtil.hideProgressDialog(mActivity.get());
                    unionCallBack.onSuccess(loginResponse);
                }
            });

            //通知观察者
            ObserverManager.getInstance().notifyObservers(new EventMessage(505, LoginManager.mActivity));
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LoginInnerCallback onFailure : " + msg);

            // msg must be non-null. Only the back-press message reaches the wrapped callback, on
            // the calling thread; any other message just hides the dialog and shows a toast.
            if (msg.equals(LOGIN_ON_BACK_PRESSED)) {//登陆页返回
                unionCallBack.onFailure(msg);
            } else {
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.hideProgressDialog(mActivity.get());
                        UiUtil.showShortToast(mActivity.get(), "登录失败:" + msg);
                    }
                });
            }
        }
    }
}
