/*
 * Serves as the single entry point a game calls for init, login, logout, pay, exit and activity
 * lifecycle events. Each request goes to one shared LogicAction, and the game's callbacks are
 * wrapped in inner callback objects kept in public static fields, where LogicAction and the login
 * and pay code can reach them later. The game is expected to call setLogoutCallBack, then init,
 * then login, and to pay only after onLoginRsp has stored the user info. Lifecycle methods show or
 * hide the float window through the UserCenterAdapter that init creates, notify ObserverManager
 * observers with numbered events and send broadcasts.
 */
package com.oblalio.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblalio.core.action.LogicAction;
import com.oblalio.core.adapter.UserCenterAdapter;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.interfaces.IActivityLifecycle;
import com.oblalio.core.interfaces.IUnionSdk;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.login.LoginManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.server.observer.EventMessage;
import com.oblalio.core.server.observer.ObserverManager;
import com.oblalio.core.server.pay.PayManager;
import com.oblalio.core.usercenter.UserManager;
import com.oblalio.core.utils.JrttUtil;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.PreferenceUtil;

import java.lang.reflect.Field;

public class UnionSDK implements IActivityLifecycle, IUnionSdk {

    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static UnionSDK sInstance;

    /**
     * Created by init from its context and null until then, so the lifecycle methods and
     * onActivityResult check it first; onLoginRsp uses it unchecked and so requires init to have
     * run.
     */
    private UserCenterAdapter mUserCenterAdapter;

    private LogicAction mLogicAction;

    /**
     * Set by onLoginRsp; pay refuses to continue while it is null.
     */
    private UnionUserInfo mUserInfo;

    /**
     * Set by setLogoutCallBack and cleared by onDestroy; init reports a failure and logout does
     * nothing while it is null.
     */
    public static LogicAction.LogoutInnerCallback sLogoutInnerCallback = null;

    public static LogicAction.ExitInnerCallback sExitInnerCallback = null;

    /**
     * Replaced on every pay call; LogicAction reports a failed anti-addiction check through it.
     */
    public static PayManager.PayInnerCallback sPayInnerCallback = null;

    /**
     * Replaced on every login call with a wrapper around the game's login callback.
     */
    public static LoginManager.LoginInnerCallback sLoginInnerCallback = null;

    /**
     * Every SDK call shares this one LogicAction, so the context and info objects it stores during
     * init are seen by later login, pay and exit calls.
     */
    private UnionSDK() {
        mLogicAction = new LogicAction();
    }

    public static UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }

    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK setLogoutCallBack");
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        }
        // Built as an inner instance of the shared LogicAction, so its callbacks post to that
        // object's mContext, which init or exit sets.
        sLogoutInnerCallback = mLogicAction.new LogoutInnerCallback(unionCallBack);
    }

    @Override
    public void init(Context context, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK init");
        LogicAction.InitInnerCallback initInnerCallback = mLogicAction.new InitInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK init fail,UnionCallBack can not be null");
        } else {
            if (context == null) {
                String msg = "UnionSDK init fail,context can not be null";
                LogUtil.e(msg);
                // Without a context there is no activity to post on or to show the dialog over.
                unionCallBack.onFailure(msg);
            } else {
                mLogicAction.init(context, initInnerCallback);
                // A missing logout callback is reported once init has set the context the report
                // posts on; activation still runs, so the caller can receive both a failure and a
                // later success.
                if (sLogoutInnerCallback == null) {
                    String msg = "UnionSDK init fail,請把setLogoutCallBack放在init接口前調用";
                    LogUtil.e(msg);
                    initInnerCallback.onFailure(msg);
                }
                // Created only when a context was given; onLoginRsp and the float window handling
                // in onResume depend on it.
                mUserCenterAdapter = new UserCenterAdapter(context);
            }
        }

    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> unionCallBack) {
        LogUtil.d("UnionSDK login");
        // With a null context the failure goes through this wrapper; otherwise LogicAction opens
        // the login UI, or fails the wrapper when init has not set its context and info objects.
        sLoginInnerCallback = LoginManager.getInstance().new LoginInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionCallBack<LoginResponse> can not be null.");
        }
        if (context == null) {
            String msg = "UnionSDK login fail,context can not be null";
            LogUtil.e(msg);
            sLoginInnerCallback.onFailure(msg);
        } else {
            mLogicAction.login(context, sLoginInnerCallback);
        }
    }

    @Override
    public void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {
        LogUtil.d("UnionSDK onLoginRsp");
        LogUtil.d("UnionSDK UnionUserInfo = " + unionUserInfo);
        // The account field is replaced by the value UserDao stores under the key "cur", whatever
        // the login result carried.
        unionUserInfo.setUnion_user_account(UserDao.getInstance(context.getApplicationContext()).findPassword("cur"));
        mUserCenterAdapter.setUserInfo(unionUserInfo);
        mUserInfo = unionUserInfo;
        // The same UnionUserInfo object is now shared by the adapter, UserManager and pay, so
        // later changes to it are seen by all three.
        UserManager.getInstance().setUserInfo(mUserInfo);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(unionUserInfo.getUnion_user_account());
        userInfo.setUid(unionUserInfo.getUnion_user_id());
        userInfo.setToken(unionUserInfo.getAccess_token());
        // No callback is passed; LogicAction shows the bind-phone page only for an unbound account
        // whose remind flag is unset, and only logs a failure.
        mLogicAction.checkBindTel(userInfo, null);
        JrttUtil.setLogin(unionUserInfo.getUnion_user_id());
    }

    @Override
    public void logout(Context context, UnionCallBack... logoutInnerCallback) {
        // The varargs argument is ignored; the outcome always goes to the callback registered
        // through setLogoutCallBack, which onDestroy clears.
        if (sLogoutInnerCallback == null) {
            LogUtil.e("UnionSDK logout fail,請把setLogoutCallBack放在logout接口前調用");
            return;
        }
        // LogicAction decides only from the is_login preference, and a successful
        // LogoutInnerCallback clears it, so a second logout without a new login fails.
        mLogicAction.logout(context, sLogoutInnerCallback);
    }

    @Override
    public void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK pay");
        LogUtil.d("setUserInfo = " + mUserInfo);
        LogUtil.d("payInfo = " + payInfo);
        sPayInnerCallback = new PayManager.PayInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK pay fail,UnionCallBack can not be null");
        } else {
            if (context == null) {
                String msg = "UnionSDK pay fail,context can not be null";
                LogUtil.e(msg);
                sPayInnerCallback.onFailure(msg);
            } else {
                // Each declared PayInfo field except union_extend, pay_type and synthetic ones is
                // checked; a null value or an Integer equal to 0 (boxed int fields included) is
                // only logged as "<name> can not be 0", and payment still goes on.
                Class<?> payInfoClass = payInfo.getClass();
                Field[] payInfoFields = payInfoClass.getDeclaredFields();
                for (Field field : payInfoFields) {
                    field.setAccessible(true);
                    try {
                        if (!(field.getName().equals("union_extend") || field.getName().equals("pay_type") || field.isSynthetic())) {
                            if (field.get(payInfo) == null) {
                                String msg = field.getName() + " can not be " + field.get(payInfo);
                                LogUtil.e(msg);
                            } else if (field.get(payInfo).getClass().getName().equals("java.lang.Integer") && (int) field.get(payInfo) == 0) {
                                String msg = field.getName() + " can not be " + field.get(payInfo);
                                LogUtil.e(msg);
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the PayInfo check, a null user field here aborts payment, as does a pay
                // before onLoginRsp has set mUserInfo.
                if (mUserInfo == null) {
                    String msg = "UnionSDK pay fail,please login first";
                    LogUtil.e(msg);
                    sPayInnerCallback.onFailure(msg);
                    return;
                }
                Class<?> userInfoClass = mUserInfo.getClass();
                Field[] userInfoFields = userInfoClass.getDeclaredFields();
                // Every declared user field except union_app_id and union_channel must be
                // non-null; the first null one is reported and pay stops there, while an
                // IllegalAccessException only prints a stack trace and lets that field pass.
                for (Field field : userInfoFields) {
                    field.setAccessible(true);
                    try {
                        if (!(field.getName().equals("union_app_id") || field.getName().equals("union_channel") || field.isSynthetic())) {
                            if (field.get(mUserInfo) == null) {
                                String msg = field.getName() + " can not be " + field.get(mUserInfo);
                                LogUtil.e(msg);
                                sPayInnerCallback.onFailure(msg);
                                return;
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // LogicAction stores both objects in PayManager and runs the anti-addiction check
                // before any pay page opens.
                mLogicAction.pay(context, mUserInfo, payInfo);
            }
        }
    }

    @Override
    public void exit(Context context, ExitCallBack exitCallBack) {
        LogUtil.d("UnionSDK exit");
        sExitInnerCallback = mLogicAction.new ExitInnerCallback(exitCallBack);
        if (exitCallBack == null) {
            throw new RuntimeException("UnionSDK exit fail,UnionCallBack can not be null");
        } else {
            if (context == null) {
                String msg = "UnionSDK exit fail,context can not be null";
                LogUtil.e(msg);
                // The game is told to continue, so a null context never ends the game through this
                // path.
                sExitInnerCallback.onContinueGame();
            } else {
                // The exit UI opens on this context, and LogicAction also stores it for the exit
                // callbacks to post on.
                mLogicAction.exit(context);
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("UnionSDK onCreate");
        // Observers receive the activity as event 501; onPause and onResume send 502 and 503 the
        // same way.
        ObserverManager.getInstance().notifyObservers(new EventMessage(501, activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart");
    }

    @Override
    public void onResume(Activity activity) {
        JrttUtil.onResume(activity);
        LogUtil.d("UnionSDK onResume");
        // 恢复浮窗
        if (PreferenceUtil.getBoolean(activity.getApplicationContext(), "is_login")) {
            if (mUserCenterAdapter != null) {
                mUserCenterAdapter.showFloatWindow();
            }
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(503, activity));
        // Listeners learn of onResume, onPause and onStop through these action-only broadcasts,
        // and of exit through LogicAction's broadcast.
        activity.sendBroadcast(new Intent().setAction("com.dalan.onResume"));
    }

    @Override
    public void onPause(Activity activity) {
        JrttUtil.onPause(activity);
        LogUtil.d("UnionSDK onPause");
        // 隐藏浮窗
        if (mUserCenterAdapter != null) {
            mUserCenterAdapter.hideFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(502, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onPause"));
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionSDK onStop");
        activity.sendBroadcast(new Intent().setAction("com.dalan.onStop"));
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy");
        // After this, setLogoutCallBack must be called again before the next init or logout,
        // because both check the field cleared below.
        PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", false);
        sLogoutInnerCallback = null;
        if (mUserCenterAdapter != null) {
            mUserCenterAdapter.release();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionSDK onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult");
        // Results that arrive before init has created the adapter are dropped.
        if (mUserCenterAdapter != null) {
            mUserCenterAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
