/*
 * Declares the internal steps behind the SDK calls: init, login, logout, pay, a phone-binding
 * check on a UserInfo, and exit. Results come back through UnionCallBack, typed LoginResponse for
 * login. pay and exit take no callback here.
 */
package com.oblalio.core.interfaces;

import android.content.Context;

import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.server.login.LoginResponse;

public interface ILogicAction {

    void init(Context context, UnionCallBack initInnerCallback);

    void login(Context context, UnionCallBack<LoginResponse> loginInnerCallback);

    void logout(Context context, UnionCallBack unionCallBack);

    void pay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo);

    void checkBindTel(UserInfo userInfo, UnionCallBack unionCallBack);

    void exit(Context context);
}
