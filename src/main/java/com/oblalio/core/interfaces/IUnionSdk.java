/*
 * Lists the calls a game makes on the SDK. Results arrive through UnionCallBack, typed
 * LoginResponse for login, and exit reports through ExitCallBack.
 */
package com.oblalio.core.interfaces;

import android.content.Context;

import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.server.login.LoginResponse;

/**
 * The calls a game makes on the SDK.
 */
public interface IUnionSdk {

    void setLogoutCallBack(UnionCallBack unionCallBack);

    void init(Context context, UnionCallBack unionCallBack);

    void login(Context context, UnionCallBack<LoginResponse> unionCallBack);

    void onLoginRsp(Context context, UnionUserInfo unionUserInfo);

    /**
     * Varargs, so a caller may pass zero, one or several callbacks; an implementation receives
     * them as an array that may be empty.
     */
    void logout(Context context, UnionCallBack... logoutInnerCallback);

    void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack);

    void exit(Context context, ExitCallBack exitCallBack);
}
