package com.oblalio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oblalio.core.common.bean.ServiceInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.httpServer.AccountHttpHelper;
import com.oblalio.core.server.account.AccountManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final AccountManager am = new AccountManager();

    @BeforeClass
    public static void server() {
        StubServer.start(18080);
    }

    private static String phone() {
        return "13" + (100000000 + new Random().nextInt(900000000));
    }

    @Test
    public void signFollowsRuleAndWrongSignIsRefused() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", 1);
        map.put("sign", "old");
        assertEquals("cc08d5d1537a2b721b925fb38a23e1c1", ServiceInfo.putSign(map).get("sign"));

        UserInfo user = Answer.user(game);
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", user.getToken());
        params.put("raw_password", user.getPassword());
        params.put("new_password", "abc123");
        params.put("repeat_password", "abc123");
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
        user.setToken("bad");
        am.resetPassword(user, r);
        assertEquals("登录已失效", r.refused());
        user.setToken(token);
        am.resetPassword(user, r = new Answer<>());
        r.ok();

        am.identityBind(token, "张三", "123", uid, r = new Answer<>());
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
        user.setVerifyCode(StubServer.lastCode(phone));
        am.bindTel(user, r = new Answer<>());
        r.ok();

        am.requestVerifyCode(phone, "find_password", r = new Answer<>());
        r.ok();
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
        String code = disbind.ok();

        String phone2 = phone();
        am.requestVerifyCode(phone2, "phone_exbind", r = new Answer<>());
        r.ok();
        user.setTelNum(phone2);
        user.setVerifyCode(StubServer.lastCode(phone2));
        am.exBindTel(phone, code, user, r = new Answer<>());
        r.ok();
        am.getUserCenterInfo(uid, token, centre = new Answer<>());
        assertEquals(phone2, centre.ok().getString("phone"));
    }
}
