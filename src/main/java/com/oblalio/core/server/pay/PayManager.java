/*
 * Remembers the user and order of the current payment in a lazily created singleton. init sets
 * them, and later screens read them back; CommonFragmentContainerActivity uses them to reopen the
 * pay page. isAntiAddiction asks AccountManager for the stored user's center record and turns its
 * is_realname flag into a yes or no for showing the real-name dialog. PayInnerCallback wraps a
 * game callback so that its results reach it on the main thread.
 */
package com.oblalio.core.server.pay;

import android.os.Handler;
import android.os.Looper;

import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.utils.LogUtil;

import org.json.JSONObject;

/**
 * Keeps the order being paid and its user.
 */
public class PayManager {

    private static PayManager sInstance;

    private UnionUserInfo mUserInfo;
    private PayInfo mPayInfo;

    public static PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void init(UnionUserInfo userInfo, PayInfo payInfo) {
        mUserInfo = userInfo;
        mPayInfo = payInfo;
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

    public PayInfo getPayInfo() {
        return mPayInfo;
    }

    /**
     * Answers true (the real-name dialog must show) when the user has no real name yet.
     */
    public void isAntiAddiction(final UnionCallBack<Boolean> callBack) {
        // init must have run first: mUserInfo is dereferenced here, so a null user throws a
        // NullPointerException.
        new AccountManager().getUserCenterInfo(mUserInfo.getUnion_user_id(), mUserInfo.getAccess_token(), new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing is_realname key reads as false, so the answer is true and the dialog
                // shows.
                callBack.onSuccess(!data.optBoolean("is_realname", false));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Passes the outcome to the game's callback on the main thread.
     */
    public static class PayInnerCallback implements UnionCallBack {

        private final UnionCallBack unionCallBack;
        /**
         * Bound to the main looper, so posted results run on the UI thread whatever thread calls
         * onSuccess or onFailure.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public PayInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(final Object t) {
            LogUtil.d("PayInnerCallback onSuccess");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(t);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("PayInnerCallback onFailure : " + msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }
}
