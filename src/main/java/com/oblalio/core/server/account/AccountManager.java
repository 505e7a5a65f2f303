/*
 * Builds the parameter maps for account server requests and hands them to the AccountHttpHelper
 * singleton. Each request method starts from the map returned by
 * ServiceInfo.getServerPublicParams, adds its own fields from a UserInfo or from plain arguments,
 * passes the map through a ServiceInfo signing step, and sends the result with the caller's
 * callback, where the response arrives. Login is the exception: it is forwarded unchanged to the
 * LoginManager singleton. The class holds no fields, so instances share no state and the methods
 * need no call order.
 */
package com.oblalio.core.server.account;

import android.content.Context;

import com.oblalio.core.common.bean.ServiceInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.login.LoginManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.EncryptUtil;

import java.util.Map;

public class AccountManager {

    /**
     * Context must be an Activity, because LoginManager casts it; loginType chooses the ILogin
     * through LoginFactory.
     */
    public void login(Context context, UserInfo userInfo, int loginType, UnionCallBack<LoginResponse> apiCallBack) {
        LoginManager.getInstance().login(context, userInfo, loginType, apiCallBack);
    }

    public void getRegisterInfo(UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        // Uses putSign rather than putSignAndExtraData, as identityBind, resetPassword and
        // getUserCenterInfo also do; nothing is added to the public parameters before signing.
        Map<String, Object> map = ServiceInfo.putSign(extraParams);
        AccountHttpHelper.getInstance().getRegisterInfo(map, apiCallBack);
    }

    public void register(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        // The password is sent exactly as UserInfo holds it; no hashing is done in this method.
        extraParams.put("login_username", userInfo.getUserAccount());
        extraParams.put("login_password", userInfo.getPassword());
        // Every field is put before this call, so all of them are in the map the signing step
        // receives.
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().register(map, apiCallBack);
    }

    public void registerByPhone(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        // Registers by phone number instead of username, sending the verification code held in
        // UserInfo along with the password.
        extraParams.put("phone", userInfo.getTelNum());
        extraParams.put("login_password", userInfo.getPassword());
        extraParams.put("verifycode", userInfo.getVerifyCode());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().registerByPhone(map, apiCallBack);
    }

    public void checkBindTel(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("login_username", userInfo.getUserAccount());
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        // The uid is passed to the helper outside the signed map, as it also is in bindTel,
        // identityBind, resetPassword and getUserCenterInfo.
        AccountHttpHelper.getInstance().checkBindTel(map, userInfo.getUid(), apiCallBack);
    }

    /**
     * 发送短信验证码 (绑定，解绑定时)
     */
    public void requestVerifyCode(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("phone", userInfo.getTelNum());
        // The event travels inside the signed map as the scene field. The other two
        // verification-code methods instead pass the event to the helper as a separate argument.
        extraParams.put("scene", userInfo.getUnionEvent());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().requestSMSCode(map, apiCallBack);

    }

    /**
     * 发送短信验证码 (解除绑定时)
     */
    public void requestVerifyCodeDisBind(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("phone", userInfo.getTelNum());
        // Adds access_token but no scene field; the event goes to the requestSMSCode overload that
        // takes it as its own argument.
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().requestSMSCode(userInfo.getUnionEvent(), map, apiCallBack);
    }

    /**
     * 发送短信验证码
     */
    public void requestVerifyCode(String telNum, String event, UnionCallBack apiCallBack) {
        // Same as requestVerifyCodeDisBind without a token: only phone is added, and event is
        // passed directly to the helper.
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("phone", telNum);
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().requestSMSCode(event, map, apiCallBack);
    }

    /**
     * 绑定手机号
     */
    public void bindTel(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("phone", userInfo.getTelNum());
        extraParams.put("verifycode", userInfo.getVerifyCode());
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        // Needs both the verification code and access_token, and the uid goes to the helper
        // outside the map.
        AccountHttpHelper.getInstance().bindTel(map, userInfo.getUid(), apiCallBack);
    }


    /**
     * 更改绑定手机
     */
    public void exBindTel(String oldTel, String disBindCode, UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        // Carries two numbers. Phone and verifycode are the new number and its code from userInfo,
        // while ophone and code are oldTel and disBindCode for the number being replaced.
        extraParams.put("phone", userInfo.getTelNum());
        extraParams.put("verifycode", userInfo.getVerifyCode());
        extraParams.put("ophone", oldTel);
        extraParams.put("code", disBindCode);
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().exBindTel(map, apiCallBack);
    }

    /**
     * 解除绑定
     */
    public void disBindTel(UserInfo userInfo, UnionCallBack<String> apiCallBack) {
        // Takes a String-typed callback, unlike the raw callbacks in the other methods; the
        // request needs phone, verifycode and access_token.
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("phone", userInfo.getTelNum());
        extraParams.put("verifycode", userInfo.getVerifyCode());
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().disBindTel(map, apiCallBack);
    }

    /**
     * 实名认证
     */
    public void identityBind(String accessToken, String realname, String idcard, String uid, UnionCallBack apiCallBack) {
        // Takes plain strings rather than a UserInfo; realname and idcard are signed with putSign,
        // and uid goes to the helper separately.
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("access_token", accessToken);
        extraParams.put("realname", realname);
        extraParams.put("idcard", idcard);
        Map<String, Object> map = ServiceInfo.putSign(extraParams);
        AccountHttpHelper.getInstance().identityBind(map, uid, apiCallBack);
    }

    /**
     * 重置密码
     */
    public void resetPassword(UserInfo userInfo, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        // raw_password is the current password from getPassword. new_password and repeat_password
        // always get the same value, so the two always match.
        extraParams.put("raw_password", userInfo.getPassword());
        String newPwd = userInfo.getNewPassword();
        extraParams.put("new_password", newPwd);
        extraParams.put("repeat_password", newPwd);
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSign(extraParams);
        AccountHttpHelper.getInstance().resetPassword(map, userInfo.getUid(), apiCallBack);
    }

    /**
     * 通过手机号忘记密码
     */
    public void forgetPassword(UserInfo userInfo, UnionCallBack apiCallBack) {
        // Sends the same three fields as findPassword, but without access_token.
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("verifycode", userInfo.getVerifyCode());
        extraParams.put("password", userInfo.getNewPassword());
        extraParams.put("phone", userInfo.getTelNum());

        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().forgetPassword(map, apiCallBack);
    }

    /**
     * 设置密码
     */
    public void findPassword(UserInfo userInfo, UnionCallBack apiCallBack) {
        // Adds access_token to the same three fields that forgetPassword sends.
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("verifycode", userInfo.getVerifyCode());
        extraParams.put("password", userInfo.getNewPassword());
        extraParams.put("phone", userInfo.getTelNum());
        extraParams.put("access_token", userInfo.getToken());
        Map<String, Object> map = ServiceInfo.putSignAndExtraData(extraParams);
        AccountHttpHelper.getInstance().findPassword(map, apiCallBack);
    }

    public static String md5Password(String raw) {
        // Hashes twice: the first digest is appended to the raw text and the combined text is
        // hashed again. For raw "abc" the result is md5("abc" + md5("abc")).
        String md5 = EncryptUtil.md5(raw);
        return EncryptUtil.md5(raw + md5);
    }

    public void getUserCenterInfo(String uid, String accessToken, UnionCallBack apiCallBack) {
        Map<String, Object> extraParams = ServiceInfo.getServerPublicParams();
        extraParams.put("access_token", accessToken);
        Map<String, Object> map = ServiceInfo.putSign(extraParams);
        // Here the uid comes before the map in the helper call, unlike the other methods that take
        // a uid.
        AccountHttpHelper.getInstance().getUserCenterInfo(uid, map, apiCallBack);
    }


}
