/*
 * Robolectric tests of the account calls against StubServer on port 18080. They cover the request
 * signing rule and its refusal when a signed request is tampered with. They run a full chain of
 * password, identity and phone operations for a freshly registered, logged-in user. They also
 * check how callers cope with replies that are not the expected JSON. The last test swaps the
 * SDK's server address to a local server it controls and restores it afterwards.
 */
package com.oblalio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.ServiceInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.usercenter.UserManager;
import com.oblalio.ui.floatview.WelfareActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A plain Activity used as the host for login and SDK setup.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final AccountManager am = new AccountManager();

    @BeforeClass
    public static void server() {
        StubServer.start(18080);
    }

    private static String phone() {
        // An 11-digit number starting with 13. nextInt gives 0 to 899999999, so the result runs
        // from 13100000000 to 13999999999; being random, repeated runs rarely reuse a number.
        return "13" + (100000000 + new Random().nextInt(900000000));
    }

    @Test
    public void signFollowsRuleAndWrongSignIsRefused() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", 1);
        map.put("sign", "old");
        // The expected digest is fixed, so any change in how putSign builds the signature from
        // these entries, the existing sign entry included, breaks this check.
        assertEquals("cc08d5d1537a2b721b925fb38a23e1c1", ServiceInfo.putSign(map).get("sign"));

        UserInfo user = Answer.user(game);
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", user.getToken());
        params.put("raw_password", user.getPassword());
        params.put("new_password", "abc123");
        params.put("repeat_password", "abc123");
        // Changing new_password after signing makes the sign stale, so the server must refuse with
        // 签名错误.
        ServiceInfo.putSign(params).put("new_password", "xyz789");
        Answer<Object> reset = new Answer<>();
        AccountHttpHelper.getInstance().resetPassword(params, user.getUid(), reset);
        assertEquals("签名错误", reset.refused());
    }

    @Test
    public void accountCallsReachServer() throws Exception {
        UserInfo user = Answer.user(game);
        String token = user.getToken();
        String uid = user.getUid();
        Answer<Object> r = new Answer<>();
        user.setNewPassword("newpass1");
        // A bad token must be refused with 登录已失效 before the real token is put back.
        user.setToken("bad");
        am.resetPassword(user, r);
        assertEquals("登录已失效", r.refused());
        user.setToken(token);
        // Each call needs a new Answer, since an Answer stays done after its first reply.
        am.resetPassword(user, r = new Answer<>());
        r.ok();

        am.identityBind(token, "张三", "123", uid, r = new Answer<>());
        // An ID number of the wrong form is refused; a well-formed one then binds, and the user
        // centre reports real-name status.
        assertEquals("身份证号码错误", r.refused());
        am.identityBind(token, "张三", "11010519491231002X", uid, r = new Answer<>());
        r.ok();
        Answer<JSONObject> centre = new Answer<>();
        am.getUserCenterInfo(uid, token, centre);
        assertTrue(centre.ok().getBoolean("is_realname"));

        String phone = phone();
        am.requestVerifyCode(phone, "bind", r = new Answer<>());
        r.ok();
        user.setTelNum(phone);
        // StubServer.lastCode returns the code it issued for that phone, so the test can complete
        // the bind.
        user.setVerifyCode(StubServer.lastCode(phone));
        am.bindTel(user, r = new Answer<>());
        r.ok();

        am.requestVerifyCode(phone, "find_password", r = new Answer<>());
        r.ok();
        // A wrong code must be refused with 验证码错误 before the issued code succeeds.
        user.setVerifyCode("000000");
        am.findPassword(user, r = new Answer<>());
        assertEquals("验证码错误", r.refused());
        user.setVerifyCode(StubServer.lastCode(phone));
        am.findPassword(user, r = new Answer<>());
        r.ok();

        user.setUnionEvent("phone_disbind");
        am.requestVerifyCodeDisBind(user, r = new Answer<>());
        r.ok();
        user.setVerifyCode(StubServer.lastCode(phone));
        Answer<String> disbind = new Answer<>();
        am.disBindTel(user, disbind);
        // The unbind step answers with a string that exBindTel later takes, together with the old
        // phone.
        String code = disbind.ok();

        String phone2 = phone();
        am.requestVerifyCode(phone2, "phone_exbind", r = new Answer<>());
        r.ok();
        user.setTelNum(phone2);
        user.setVerifyCode(StubServer.lastCode(phone2));
        am.exBindTel(phone, code, user, r = new Answer<>());
        r.ok();
        am.getUserCenterInfo(uid, token, centre = new Answer<>());
        // After the exchange, the user centre must report the second phone.
        assertEquals(phone2, centre.ok().getString("phone"));
    }

    /** Replies the stand-in never gives, from a server that answers every call with reply[0]. */
    @Test
    public void unreadableRepliesReachTheCallers() throws Exception {
        final String[] reply = {"<html>busy</html>"};
        // Port 0 lets the system pick a free port, which is read back below when the server
        // address is rewritten.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = reply[0].getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        Field field = SdkInfo.class.getDeclaredField("mProps");
        field.setAccessible(true);
        // Reflection reaches the private Properties inside the SdkInfo singleton, so every call in
        // this test goes to the local server.
        Properties settings = (Properties) field.get(SdkInfo.getInstance().init(game));
        String stand = settings.getProperty("server");
        settings.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort());
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on background threads, which would otherwise not fail the
        // test.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            Answer<Boolean> bind = new Answer<>();
            AccountHttpHelper.getInstance().checkBindTel(new HashMap<String, Object>(), "7", bind);
            // An HTML reply must reach the callback as 数据解释错误 rather than crash, for checkBindTel
            // and for both forms of requestSMSCode.
            assertEquals("数据解释错误", bind.refused());
            Answer<Object> sms = new Answer<>();
            AccountHttpHelper.getInstance().requestSMSCode(new HashMap<String, Object>(), sms);
            assertEquals("数据解释错误", sms.refused());
            AccountHttpHelper.getInstance().requestSMSCode("bind", new HashMap<String, Object>(), sms = new Answer<>());
            assertEquals("数据解释错误", sms.refused());

            // Well-formed JSON whose data lacks the expected fields must still be refused the same
            // way.
            reply[0] = "{\"state\":1,\"data\":{}}";
            AccountHttpHelper.getInstance().checkBindTel(new HashMap<String, Object>(), "7", bind = new Answer<>());
            assertEquals("数据解释错误", bind.refused());
            UnionUserInfo user = new UnionUserInfo();
            user.setUnion_user_id("7");
            user.setAccess_token("token7");
            UserManager.getInstance().setUserInfo(user);
            // Launching WelfareActivity with a logged-in user makes it call the server behind a
            // progress dialog.
            Robolectric.buildActivity(WelfareActivity.class).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Waits up to 200 rounds of 50 ms, until the dialog closes or a crash is recorded.
            for (int i = 0; i < 200 && progress.isShowing() && crashes.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Gives late background failures time to be caught before checking that none happened.
            Thread.sleep(300);
            assertEquals("[]", crashes.toString());
        } finally {
            // The handler, server address and local server are restored even when an assertion
            // fails, so later tests see the StubServer setup.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            settings.setProperty("server", stand);
            server.stop(0);
        }
    }
}
