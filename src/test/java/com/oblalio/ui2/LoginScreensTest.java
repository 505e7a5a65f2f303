/*
 * Builds FragmentContainerActivity or FragmentCommonContainerActivity with a type extra, fills and
 * clicks views found by resource name through UIManager, and waits by sleeping and draining the
 * main looper. A login counts as a success when it reaches UnionSDK.sLoginInnerCallback. setUp
 * replaces that callback with a LoginInnerCallback that stores the LoginResponse in heard.
 * Accounts and phones with random digits are seeded directly through AccountManager and UserDao,
 * and SMS codes are read back from StubServer.lastCode.
 */
package com.oblalio.ui2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.DeviceInfo;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.usercenter.UserManager;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.ui2.activity.FragmentCommonContainerActivity;
import com.oblalio.ui2.activity.FragmentContainerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import stubserver.StubServer;

/** The login, register, agreement, forgot-password, feedback and bind-phone screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Used by digits() for random account and phone suffixes.
     */
    private static final Random RND = new Random();
    /**
     * May be set off the test thread and is polled by assertLoggedIn, hence volatile. Null means
     * no login has reached the game yet.
     */
    private volatile LoginResponse heard;

    @BeforeClass
    public static void startServer() {
        StubServer.start(18080);
    }

    @Before
    public void setUp() {
        // Most of these tests open screens without UnionSDK.init, so SdkInfo and DeviceInfo are
        // initialised here against the application.
        SdkInfo.getInstance().init(RuntimeEnvironment.getApplication());
        DeviceInfo.getInstance().init(RuntimeEnvironment.getApplication());
        // JUnit makes a new instance for each test, so heard starts null and the new callback only
        // records logins from the current test.
        UnionSDK.sLoginInnerCallback = LoginManager.getInstance().new LoginInnerCallback(new UnionCallBack<LoginResponse>() {
            public void onSuccess(LoginResponse r) { heard = r; }
            public void onFailure(String msg) { }
        });
    }

    @Test
    public void firstLoginRegistersOneKeyAccount() {
        Activity a = container(0).get();
        // The one-key screen fills in a generated account name later, so this waits until the
        // field is no longer empty.
        assertTrue(await(a, "zw_res2_tx_one_key_register_account", ""));
        String account = text(a, "zw_res2_tx_one_key_register_account");
        click(a, "zw_res2_btn_at_once_register");
        assertLoggedIn(account);
        assertTrue(finished(a));
        // After the one-key login, UserDao's cur entry holds the new account name.
        assertEquals(account, UserDao.getInstance(a).findPassword("cur"));
    }

    @Test
    public void accountLoginRefusesWrongPasswordThenLogsIn() {
        String name = "acc" + digits(8);
        // Registers the account directly, so only the login screen is under test.
        call(0, user(name, "secret1", null));
        Activity a = container(8).get();
        put(a, "zw_res2_etx_account", name);
        put(a, "zw_res2_etx_pwd", "wrong99");
        click(a, "zw_res2_btn_login");
        // The wrong password shows a toast and leaves heard null. The toast is polled for up to
        // 100 × 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) sleepIdle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertNull(heard);
        put(a, "zw_res2_etx_pwd", "secret1");
        click(a, "zw_res2_btn_login");
        assertLoggedIn(name);
    }

    @Test
    public void phoneLoginWithSmsCodeKeepsThePhoneAccount() throws Exception {
        String phone = registerPhone("secret2");
        Activity a = container(9).get();
        askCode(a, phone);
        click(a, "zw_res2_btn_login");
        assertLoggedIn(phone);
        // The authorize code is traded for a token and passed to onLoginRsp on an initialised game
        // activity. After that, UserManager must report the phone number as the union account.
        JSONObject token = gameToken(heard.getAuthorizeCode());
        UnionUserInfo union = new UnionUserInfo();
        union.setUnion_user_id(token.getString("union_user_id"));
        union.setAccess_token(token.getString("access_token"));
        UnionSDK.getInstance().onLoginRsp(initSdk(), union);
        assertEquals(phone, UserManager.getInstance().getUserInfo().getUnion_user_account());
    }

    @Test
    public void accountRegisterClosesLoginScreen() {
        ActivityController<FragmentContainerActivity> login = container(8);
        click(login.get(), "zw_res2_ll_account_register");
        // The register link starts FragmentCommonContainerActivity for a result with request code
        // 10. Its intent is built into a real activity so the register screen can be used.
        ShadowActivity.IntentForResult started = shadowOf(login.get()).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        Activity reg = Robolectric.buildActivity(FragmentCommonContainerActivity.class, started.intent).setup().get();
        idle();
        String name = "reg" + digits(8);
        put(reg, "zw_res2_etx_account", name);
        put(reg, "zw_res2_etx_pwd", "secret3");
        click(reg, "zw_res2_tv_protocol");
        // The protocol link starts the type 12 screen, the same one protocolPageLoads opens.
        assertEquals(12, shadowOf(reg).getNextStartedActivity().getIntExtra("type", 0));
        click(reg, "zw_res2_btn_reg");
        assertLoggedIn(name);
        assertFinishedOk(reg);
        // Feeding the register screen's RESULT_OK back to the login screen makes the login screen
        // finish too.
        shadowOf(login.get()).callOnActivityResult(started.requestCode, shadowOf(reg).getResultCode(), null);
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void phoneRegisterEndsOk() {
        ActivityController<FragmentContainerActivity> login = container(9);
        click(login.get(), "zw_res2_ll_phone_register");
        ShadowActivity.IntentForResult started = shadowOf(login.get()).getNextStartedActivityForResult();
        // Phone registration uses request code 11. Here only the register screen's finish with
        // RESULT_OK is checked.
        assertEquals(11, started.requestCode);
        Activity reg = Robolectric.buildActivity(FragmentCommonContainerActivity.class, started.intent).setup().get();
        idle();
        String phone = "138" + digits(8);
        askCode(reg, phone);
        put(reg, "zw_res2_etx_pwd", "secret4");
        click(reg, "zw_res2_btn_reg");
        assertLoggedIn(phone);
        assertFinishedOk(reg);
    }

    @Test
    public void protocolPageLoads() throws Exception {
        Activity a = common(12, null);
        assertEquals("用户协议", text(a, "zw_res2_title"));
        ShadowWebView web = shadowOf((android.webkit.WebView) view(a, "zw_res2_common_webview"));
        assertEquals("file:///android_asset/zw_protocol.html", web.getLastLoadedUrl());
        // The \A delimiter makes next() return the whole asset, so the check covers the full file.
        assertTrue(new Scanner(a.getAssets().open("zw_protocol.html"), "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
    }

    @Test
    public void quickLoginWithRememberedAccountAndList() {
        String first = "qk" + digits(8), second = "qk" + digits(8);
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        // Registers two accounts and saves each in UserDao, setting cur after each, so second ends
        // up as the current one.
        for (String name : new String[]{first, second}) {
            call(0, user(name, "secret5", null));
            dao.add(name, "secret5");
            dao.update("cur", name);
        }
        Activity a = common(15, null);
        assertEquals(second, text(a, "zw_res2_etx_account"));
        click(a, "zw_res2_llyt_login_account");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(UIManager.getID(a, "zw_res2_lv_account"));
        assertEquals(2, list.getCount());
        // The row holding first is located rather than assumed. With only two rows, if position 0
        // isn't first then position 1 is.
        int pos = first.equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        assertEquals(first, text(a, "zw_res2_etx_account"));
        click(a, "zw_res2_btn_login");
        assertLoggedIn(first);
    }

    @Test
    public void forgotPasswordReturnsToAccountLogin() {
        String phone = registerPhone("secret6");
        ActivityController<FragmentContainerActivity> login = container(8);
        click(login.get(), "zw_res2_ll_forget_pwd");
        // Forgot-password is started with plain startActivity, not for a result.
        Intent forgot = shadowOf(login.get()).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(FragmentCommonContainerActivity.class, forgot).setup().get();
        idle();
        askCode(a, phone);
        put(a, "zw_res2_etx_pwd", "newpass6");
        click(a, "zw_res2_btn_sure");
        assertTrue(finished(a));
        // After the reset, the screen starts FragmentType 8 again. Delivering that intent through
        // newIntent to the existing login screen fills in the phone number.
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(8, back.getIntExtra("FragmentType", 0));
        login.newIntent(back);
        idle();
        assertEquals(phone, text(login.get(), "zw_res2_etx_account"));
        put(login.get(), "zw_res2_etx_pwd", "newpass6");
        click(login.get(), "zw_res2_btn_login");
        assertLoggedIn(phone);
    }

    @Test
    public void feedbackShowsServerContacts() {
        initSdk();
        Activity a = common(13, null);
        // These contact values come from the SDK after initSdk. The second QQ row is visible while
        // the second phone row is hidden.
        assertEquals("800012345", text(a, "zw_res2_feedback_tv_qq_1"));
        assertEquals("800067890", text(a, "zw_res2_feedback_tv_qq_2"));
        assertEquals(View.VISIBLE, view(a, "zw_res2_feedback_ll_qq_2").getVisibility());
        assertEquals("400-000-1234", text(a, "zw_res2_feedback_tv_tel_1"));
        assertEquals(View.GONE, view(a, "zw_res2_feedback_ll_tel_2").getVisibility());
        assertEquals("每天 9:00-22:00", text(a, "zw_res2_feedback_tv_time"));
        // With checkActivities(true), Robolectric throws when no activity resolves an intent, so
        // tapping the phone row ends in the toast checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(a, "zw_res2_feedback_ll_tel_1");
        assertEquals("该设备无法拨打电话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneAndDoNotRemind() throws Exception {
        String name = "bd" + digits(8);
        call(0, user(name, "secret7", null));
        // Register (0) and then login (1) yield an authorize code. That code is traded for a token
        // whose access token and id are passed to the bind screen as extras.
        JSONObject token = gameToken(((LoginResponse) call(1, user(name, "secret7", null))).getAuthorizeCode());
        Intent intent = new Intent().putExtra("token", token.getString("access_token")).putExtra("uid", token.getString("union_user_id"));
        Activity a = common(14, intent);
        String phone = "137" + digits(8);
        askCode(a, phone);
        // Ticking do-not-remind stores is_remind_bind_phone as true at once.
        click(a, "zw_res2_chk_next_remind");
        assertTrue(PreferenceUtil.getBoolean(a, "is_remind_bind_phone"));
        click(a, "zw_res2_btn_bind_phone");
        assertTrue(finished(a));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A user carrying the same token and id is passed to checkBindTel (2), which must now
        // answer TRUE.
        UserInfo check = user(name, "", null);
        check.setToken(token.getString("access_token"));
        check.setUid(token.getString("union_user_id"));
        assertEquals(Boolean.TRUE, call(2, check));
    }

    // ---- helpers ----

    /** A game activity with the SDK initialised on it. */
    private static Activity initSdk() {
        // A one-element array, so the anonymous callback can set it.
        final boolean[] inited = {false};
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionCallBack cb = new UnionCallBack() {
            public void onSuccess(Object o) { inited[0] = true; }
            public void onFailure(String msg) { }
        };
        // The logout callback is set before init, since init is refused without one; both calls
        // use the same callback.
        UnionSDK.getInstance().setLogoutCallBack(cb);
        UnionSDK.getInstance().init(game, cb);
        // Returns after about 10 seconds even if init never succeeded; callers then fail on their
        // own checks.
        for (int i = 0; i < 200 && !inited[0]; i++) sleepIdle();
        return game;
    }

    private ActivityController<FragmentContainerActivity> container(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class).putExtra("FragmentType", type);
        ActivityController<FragmentContainerActivity> c = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        // Drains the main looper so work posted during setup has run before views are looked up.
        idle();
        return c;
    }

    private Activity common(int type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentCommonContainerActivity.class).putExtra("type", type);
        // Extras are merged onto the type extra, which lets bindPhoneAndDoNotRemind add token and
        // uid.
        if (extras != null) intent.putExtras(extras);
        Activity a = Robolectric.buildActivity(FragmentCommonContainerActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private void assertLoggedIn(String account) {
        // Polls heard up to 200 × 50 ms, about 10 seconds, since the login answer arrives through
        // the network and the main looper.
        for (int i = 0; i < 200 && heard == null; i++) sleepIdle();
        assertNotNull("the game heard no login", heard);
        assertEquals(account, heard.getUnionUserAccount());
        assertFalse(heard.getAuthorizeCode().isEmpty());
    }

    private static boolean finished(Activity a) {
        for (int i = 0; i < 200 && !a.isFinishing(); i++) sleepIdle();
        return a.isFinishing();
    }

    private static void assertFinishedOk(Activity a) {
        assertTrue(finished(a));
        // accountRegisterClosesLoginScreen feeds this result code back to the login screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static UserInfo user(String name, String password, String phone) {
        UserInfo u = new UserInfo();
        u.setUserAccount(name);
        u.setPassword(password);
        if (phone != null) u.setTelNum(phone);
        return u;
    }

    /** 0 register, 1 login, 2 check bound phone; waits for the answer and fails on a refusal. */
    private static Object call(int what, UserInfo u) {
        final Object[] out = new Object[2];
        UnionCallBack cb = new UnionCallBack() {
            // A success with no payload is stored as an empty string, so the wait loop still sees
            // an answer.
            public void onSuccess(Object o) { out[0] = o == null ? "" : o; }
            public void onFailure(String msg) { out[1] = msg; }
        };
        AccountManager m = new AccountManager();
        if (what == 0) m.register(u, cb);
        else if (what == 1) m.login(Robolectric.buildActivity(Activity.class).setup().get(), u, 1, cb);
        else m.checkBindTel(u, cb);
        for (int i = 0; i < 200 && out[0] == null && out[1] == null; i++) sleepIdle();
        // A refusal fails the test with its message as the assertion text.
        assertNull((String) out[1], out[1]);
        return out[0];
    }

    private static String registerPhone(String password) {
        String phone = "139" + digits(8);
        UserInfo u = user("", password, phone);
        u.setUnionEvent("register");
        // The answer to the code request is ignored; code() waits for the code itself to appear at
        // the stub.
        new AccountManager().requestVerifyCode(u, new UnionCallBack() {
            public void onSuccess(Object o) { }
            public void onFailure(String msg) { }
        });
        // old is null, so any code for this newly generated phone is accepted.
        u.setVerifyCode(code(phone, null));
        final Object[] out = new Object[1];
        new AccountManager().registerByPhone(u, new UnionCallBack() {
            public void onSuccess(Object o) { out[0] = "ok"; }
            public void onFailure(String msg) { out[0] = msg; }
        });
        for (int i = 0; i < 200 && out[0] == null; i++) sleepIdle();
        assertEquals("ok", out[0]);
        return phone;
    }

    private static JSONObject gameToken(String code) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/gameapi/token").openConnection();
        c.setDoOutput(true);
        // Writing a body makes the connection send a POST. The reply's data object holds
        // union_user_id and access_token.
        c.getOutputStream().write(("authorize_code=" + code).getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
    }

    /** Types the phone, taps "get code" and types the new code that the stand-in generated. */
    private static void askCode(Activity a, String phone) {
        // Remembering the previous code lets code() wait for the one this tap generates rather
        // than an earlier one.
        String old = StubServer.lastCode(phone);
        put(a, "zw_res2_etx_phone", phone);
        click(a, "zw_res2_btn_get_verify_code");
        put(a, "zw_res2_etx_verify_code", code(phone, old));
    }

    /** Waits for a code for the phone other than the old one. */
    private static String code(String phone, String old) {
        // Waits while there is no code yet or it still equals old. The assertNotEquals below fails
        // if no new code came.
        for (int i = 0; i < 200 && (StubServer.lastCode(phone) == null || StubServer.lastCode(phone).equals(old)); i++) sleepIdle();
        assertNotEquals(old, StubServer.lastCode(phone));
        return StubServer.lastCode(phone);
    }

    private static boolean await(Activity a, String id, String not) {
        // Waits while the text still equals not, and returns whether it changed.
        for (int i = 0; i < 200 && text(a, id).equals(not); i++) sleepIdle();
        return !text(a, id).equals(not);
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(RND.nextInt(10));
        return b.toString();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(UIManager.getID(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void put(Activity a, String id, String s) {
        ((TextView) view(a, id)).setText(s);
    }

    private static void click(Activity a, String id) {
        // Each click is followed by a looper drain, so the view's handler and anything it posts
        // run before the next step.
        view(a, id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The sleep lets background network threads progress, and the drain then runs the callbacks
     * they posted to the main looper.
     */
    private static void sleepIdle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }
}
