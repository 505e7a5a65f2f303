/*
 * Carries out the operations UnionSDK delegates. init stores the context, requests missing
 * permissions, loads SdkInfo and DeviceInfo and sends an activation request. login, pay, exit and
 * the bind-phone check open pages through UiAction. The context saved by init, and replaced by
 * exit, is shared with the inner callback classes, which cast it to Activity to hand results to
 * the game on the UI thread, so it must be an Activity.
 */
package com.oblalio.core.action;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.oblalio.core.UnionApplication;
import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.DeviceInfo;
import com.oblalio.core.common.bean.InitInfoBean;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.interfaces.ILogicAction;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.server.pay.PayManager;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.core.utils.TimeUtil;
import com.oblalio.core.utils.UiUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicAction implements ILogicAction {

    private SdkInfo mSdkInfo;
    private DeviceInfo mDeviceInfo;
    /**
     * Set by init and exit; read by isSDKInit, checkBindTel and every inner callback.
     */
    private Context mContext;

    @Override
    public void init(final Context context, final UnionCallBack initInnerCallback) {
        // The context is stored first so the inner callbacks can post to it even if activation
        // fails quickly, and the info singletons are loaded before activate reads the app id,
        // channel, version and IMEI from them.
        this.mContext = context;
        checkAndRequestPermission(context);

        mSdkInfo = SdkInfo.getInstance().init(context.getApplicationContext());
        mDeviceInfo = DeviceInfo.getInstance().init(context.getApplicationContext());

        // The SdkInfo debug flag decides whether LogUtil output stays on for the rest of the
        // session.
        setDebugMode(mSdkInfo.isDebugEnable());
        PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", false); //默认未登录
        activate(context, initInnerCallback);
    }

    private void setDebugMode(boolean isDebugEnable) {
        if (isDebugEnable) {
            LogUtil.d("UnionSDK had open debug model");
            LogUtil.enableLog();
        } else {
            LogUtil.d("UnionSDK had close debug model");
            LogUtil.disableLog();
        }
    }

    private void startService(Context context) {
        String classStr = "com.sdk.invoke.InvokeUi";
        try {
            Class forNameClass = Class.forName(classStr);
            Method method = forNameClass.getDeclaredMethod("startService", Context.class);
            method.invoke(forNameClass.newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the activation request; the game's init callback succeeds once the server answers,
     * whether or not the analytics setup below runs.
     */
    private void activate(final Context context, final UnionCallBack initInnerCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", SdkInfo.getInstance().getAppId());
        map.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        map.put("action_type", "active");
        map.put("time", TimeUtil.unixTimeString());                     // 当前UNIX时间字符串
        map.put("extra", DeviceInfo.getInstance().getExtraData());
        map.put("app_version", "" + DeviceInfo.getInstance().getVersionCode());  //游戏版本号
        map.put("os", "1");                                             //Android: 1
        map.put("clientid", mDeviceInfo.getIMEI());                     //IMEI

        AccountHttpHelper.getInstance().activate(map, new UnionCallBack<InitInfoBean>() {

            @Override
            public void onSuccess(InitInfoBean initInfoBean) {
                // TeaAgent is configured only when the response has non-empty app id, app name and
                // channel; if any one is empty, setJrttAid is not called.
                if(!TextUtils.isEmpty(initInfoBean.getTt_app_id())&&!TextUtils.isEmpty(initInfoBean.getTt_app_name())&&!TextUtils.isEmpty(initInfoBean.getTt_channel())) {
                    TeaAgent.init(TeaConfigBuilder.create(context).setAppName(initInfoBean.getTt_app_name())
                            .setChannel(initInfoBean.getTt_channel()).setAid(Integer.parseInt(initInfoBean.getTt_app_id()))
                            .createTeaConfig());
                    SdkInfo.getInstance().setJrttAid(true);
                }
                initInnerCallback.onSuccess(null);
            }

            @Override
            public void onFailure(String msg) {
                initInnerCallback.onFailure(msg);
            }
        });
    }

    private void checkAndRequestPermission(Context context) {
        // Collects only the permissions not yet granted, phone state and external storage, and
        // asks for them in one request; nothing is requested when both are already granted.
        List<String> needRequestPermissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (needRequestPermissionList.size() != 0) {
            UiUtil.requestSelfPermission(context, needRequestPermissionList.toArray(new String[]{}));
        }
    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> loginInnerCallback) {
        // The login UI opens only after init has set the context, SdkInfo and DeviceInfo; here
        // loginInnerCallback only receives the not-initialised failure.
        if (isSDKInit()) {
            LogUtil.d("UnionSDK invokeLoginUI");
            new UiAction().invokeLoginUI(context);
        } else {
            String msg = "UnionSDK not init yet";
            LogUtil.e(msg);
            loginInnerCallback.onFailure(msg);
        }
    }

    @Override
    public void logout(Context context, UnionCallBack unionCallBack) {
        // Decides only from the is_login preference in the application context; the callback is
        // UnionSDK's LogoutInnerCallback, so success also clears that flag.
        if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "is_login")) {
            LogUtil.d("UnionSDK logout onSuccess");
            unionCallBack.onSuccess(null);
        } else {
            LogUtil.d("UnionSDK logout onFailure");
            unionCallBack.onFailure("没有登录");
        }
    }

    @Override
    public void pay(final Context context, final UnionUserInfo unionUserInfo, final PayInfo payInfo) {
        LogUtil.d("UnionSDK invokePayUI");
        // PayManager receives the user and pay info first, then reports whether the anti-addiction
        // dialog must be shown in place of the pay page.
        PayManager.getInstance().init(unionUserInfo, payInfo);

        PayManager.getInstance().isAntiAddiction(new UnionCallBack<Boolean>() {

            @Override
            public void onSuccess(Boolean isDialogShow) {
                if (isDialogShow) {
                    new UiAction().invokeAntiAddictionDialog(context);
                } else {
                    // The pay page opens only when the anti-addiction check says no dialog is
                    // needed. A failed check reaches the game's pay callback.
                    new UiAction().invokePayUI(context, unionUserInfo, payInfo, UiAction.PAY_URL);
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(msg);
                // Relies on UnionSDK.pay having set sPayInnerCallback before calling this method.
                UnionSDK.sPayInnerCallback.onFailure(msg);
            }
        });
    }

    @Override
    public void checkBindTel(final UserInfo userInfo, UnionCallBack unionCallBack) {
        AccountManager accountManager = new AccountManager();
        accountManager.checkBindTel(userInfo, new UnionCallBack<Boolean>() {

            @Override
            public void onSuccess(Boolean isbind) {
                if (!isbind && !PreferenceUtil.getBoolean(mContext, "is_remind_bind_phone")) {
                    new UiAction().invokeBindPhoneUI(mContext, userInfo.getToken(), userInfo.getUid());
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(msg);
            }
        });
    }

    @Override
    public void exit(final Context context) {
        LogUtil.d("UnionSDK invokeExitUI");
        // Stores the caller's context so ExitInnerCallback broadcasts from and posts to the
        // activity that asked to exit.
        mContext = context;
        new UiAction().invokeExitUI(context);
    }

    /**
     * True once init has loaded the info objects, even if activation later fails; exit before init
     * sets mContext, but login still fails because mSdkInfo is null.
     */
    private boolean isSDKInit() {
        return mContext != null && mSdkInfo != null && mDeviceInfo != null;
    }


    /**
     * Posts the init result to the game on mContext's UI thread. On failure it also shows a dialog
     * that cannot be cancelled, and its only button ends the process with System.exit(0).
     */
    public class InitInnerCallback implements UnionCallBack {

        private UnionCallBack unionCallBack;

        public InitInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object t) {
            LogUtil.d("InitInnerCallback onSuccess");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("InitInnerCallback onFailure : " + msg);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("初始化失败,退出游戏");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Clears is_login before posting success, so onResume keeps the float window hidden until the
     * next login; on failure it shows a toast with the message and then forwards it.
     */
    public class LogoutInnerCallback implements UnionCallBack {

        private UnionCallBack unionCallBack;

        public LogoutInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object t) {
            LogUtil.d("LogoutInnerCallback onSuccess");
            //清除登录状态
            PreferenceUtil.putBoolean(UnionApplication.getContext(), "is_login", false);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LogoutInnerCallback onFailure : " + msg);
            UiUtil.showShortToastOnUiThread(mContext, msg);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

    /**
     * On exit it broadcasts com.dalan.onExit from mContext and then posts onExitGame to the game;
     * on continue it only posts onContinueGame.
     */
    public class ExitInnerCallback implements ExitCallBack {

        private ExitCallBack unionCallBack;

        public ExitInnerCallback(ExitCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onExitGame() {
            LogUtil.d("ExitInnerCallback onExitGame");
            mContext.sendBroadcast(new Intent().setAction("com.dalan.onExit"));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onExitGame();
                }
            });
        }

        @Override
        public void onContinueGame() {
            LogUtil.d("ExitInnerCallback onContinueGame");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onContinueGame();
                }
            });
        }
    }
}
