/*
 * Logs a user in either by phone number and verification code or by account and password. It sends
 * a signed parameter map through AccountHttpHelper and passes the result to the given callback.
 * The account path also manages stored passwords through UserDao: it resolves which password to
 * send, clears the stored one when the remember-password preference is off, and saves it after a
 * successful response when that preference is on. Both paths record an account under the cur key,
 * but the phone path does so only after success.
 */
package com.oblalio.core.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.core.common.bean.ServiceInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.interfaces.ILogin;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.utils.PreferenceUtil;

import java.util.Map;

public class UnionLogin implements ILogin {

    @Override
    public void login(final Context context, final UserInfo userInfo, final UnionCallBack<LoginResponse> unionCallBack) {
        // Phone login is chosen only when a phone number is set and the account is empty. For
        // example, a phone number with account "u1" still goes down the password path.
        boolean loginByPhone = !TextUtils.isEmpty(userInfo.getTelNum())
                && TextUtils.isEmpty(userInfo.getUserAccount());//是否是通过手机号登录
        if (loginByPhone) {
            phoneLogin(context, userInfo, unionCallBack);
        } else {
            //保存密码的操作只能在验证完用户的合法性之后进行操作,否则未经验证的用户就保存了密码
            final UserDao userDao = UserDao.getInstance(context);
            final String rawPassword;//真正的密码
            // When the entered password equals this literal, the password stored for the account
            // is read from UserDao instead. The read must come before clearPassword below, which
            // would otherwise already have emptied it.
            if (userInfo.getPassword().equals("★★★★★★")) {
                rawPassword = userDao.findPassword(userInfo.getUserAccount());
                userInfo.setPassword(rawPassword);
            } else {
                rawPassword = userInfo.getPassword();
                userInfo.setPassword(rawPassword);
            }

            //检查是否是保存密码状态
            boolean isRememberPassword = PreferenceUtil.getBoolean(context.getApplicationContext(), "is_remember_password");
            // Clearing happens before the request, so with the remember option off the stored
            // password is removed whether or not the login succeeds.
            if (!isRememberPassword) {//未勾选记住密码选项时，清除密码
                clearPassword(context, userInfo);
            }

            Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
            extraParams.put("login_password", userInfo.getPassword());
            extraParams.put("login_username", userInfo.getUserAccount());
            // scope is fixed to base on both login paths.
            extraParams.put("scope", "base");

            Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
            AccountHttpHelper.getInstance().login(map, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse loginResponse) {

                    // The caller is notified before the cur record is written and the password is
                    // saved.
                    unionCallBack.onSuccess(loginResponse);//把信息传给上层
                    // cur is written on both success and failure, so it holds the last account
                    // tried on this path.
                    userDao.update("cur", userInfo.getUserAccount());

                    // The preference is read again here, so a change made while the request was in
                    // flight takes effect.
                    boolean isRememberPassword = PreferenceUtil.getBoolean(context.getApplicationContext(), "is_remember_password");
                    if (isRememberPassword) {
                        savePassword(context, userInfo);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    userDao.update("cur", userInfo.getUserAccount());
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

    private void phoneLogin(final Context context, final UserInfo userInfo, final UnionCallBack<LoginResponse> unionCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("phone", userInfo.getTelNum());
        extraParams.put("verifycode", userInfo.getVerifyCode());
        extraParams.put("scope", "base");
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().loginByPhone(map, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The phone path takes the account from the response and records it only on
                // success.
                UserDao.getInstance(context).update("cur", loginResponse.getUnionUserAccount());
                unionCallBack.onSuccess(loginResponse);
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }

    /**
     * Upserts the account row: update when the account already exists, add it otherwise.
     */
    private void savePassword(Context context, UserInfo userInfo) {
        String account = userInfo.getUserAccount();
        String password = userInfo.getPassword();

        UserDao userDao = UserDao.getInstance(context);

        if (userDao.findUserAccount(account)) {//如果已经存在当前登录用户
            userDao.update(account, password);
        } else {
            userDao.add(account, password);
        }
    }

    private void clearPassword(Context context, UserInfo userInfo) {
        String account = userInfo.getUserAccount();
        // Uses the same upsert as savePassword with an empty password, so an account with no row
        // gets a new one with an empty password.
        String password = "";

        UserDao userDao = UserDao.getInstance(context);
        if (userDao.findUserAccount(account)) {//如果已经存在当前登录用户
            userDao.update(account, password);
        } else {
            userDao.add(account, password);
        }
    }
}
