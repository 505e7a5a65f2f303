/*
 * A test callback that serves as both the SDK's UnionCallBack and OkHttp's Callback, recording one
 * success value or one failure message. Helpers block until a reply arrives and build a
 * registered, logged-in user through AccountManager and the token exchange.
 */
package com.oblalio.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.HttpUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Records what a callback (or a raw server reply) says; await() runs the main looper until then. */
public class Answer<T> implements UnionCallBack<T>, Callback {

    /**
     * volatile because OkHttp or SDK threads write these fields while the test thread polls them
     * in await.
     */
    volatile boolean done;
    volatile T value;
    volatile String failure;

    @Override
    public void onSuccess(T t) {
        value = t;
        done = true;
    }

    @Override
    public void onFailure(String msg) {
        failure = msg;
        done = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // A raw reply counts as success only when state is 1. data is passed on as a
            // JSONObject through an unchecked cast, and any parse error becomes the failure text.
            JSONObject json = new JSONObject(response.body().string());
            if (json.getInt("state") == 1) {
                onSuccess((T) json.optJSONObject("data"));
            } else {
                onFailure(json.getString("msg"));
            }
        } catch (Exception e) {
            onFailure(e.toString());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(e.toString());
    }

    void await() {
        // Gives up after 10 s; idling the main looper each round runs the callbacks the SDK posts
        // there.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // One last idle runs anything posted just as done was set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer within 10 s", done);
    }

    T ok() {
        await();
        // ok fails when a failure was recorded; refused fails when none was.
        assertNull("refused: " + failure, failure);
        return value;
    }

    String refused() {
        await();
        assertNotNull("expected a refusal", failure);
        return failure;
    }

    /** A new quick account, registered at the stand-in. */
    static UserInfo register() {
        Answer<UserInfo> quick = new Answer<>();
        new AccountManager().getRegisterInfo(quick);
        UserInfo user = quick.ok();
        Answer<Object> reg = new Answer<>();
        new AccountManager().register(user, reg);
        reg.ok();
        return user;
    }

    /** A registered account, logged in, with the uid and token from the game-server exchange. */
    static UserInfo user(Activity activity) throws Exception {
        UserInfo user = register();
        Answer<LoginResponse> login = new Answer<>();
        // Logs in with the given activity and a type argument of 1, then trades the authorize code
        // for the uid and the access token.
        new AccountManager().login(activity, user, 1, login);
        Map<String, Object> params = new HashMap<>();
        params.put("authorize_code", login.ok().getAuthorizeCode());
        Answer<JSONObject> token = new Answer<>();
        HttpUtil.getInstance().post("https://api.sdkhost.example/gameapi/token", params, token);
        user.setUid(token.ok().getString("union_user_id"));
        // token.value is read directly because ok() above has already waited for the reply.
        user.setToken(token.value.getString("access_token"));
        return user;
    }
}
