/*
 * A single process-wide slot for the logged-in UnionUserInfo. getUserInfo returns null until
 * setUserInfo runs, and CommonFragmentContainerActivity treats that null as a need to log in
 * again.
 */
package com.oblalio.core.usercenter;

import com.oblalio.core.common.bean.UnionUserInfo;

/**
 * Holds the user the game passed to onLoginRsp.
 */
public class UserManager {

    private static UserManager sInstance;

    private UnionUserInfo mUserInfo;

    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
