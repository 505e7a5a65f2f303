/*
 * Every test starts from a fresh game activity with permissions granted, the bind-phone reminder
 * flag set and init completed against the stub server on port 18080. login() registers a random
 * account, logs in, and trades the authorize code for a token over HTTP as a game server would. It
 * then hands that token to onLoginRsp. waitFor sleeps and drains the paused main looper until a
 * condition holds, so callbacks posted from network threads get to run. Rec collects each callback
 * event in order, and await reads the n-th one.
 */
package com.oblalio.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.action.UiAction;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.server.pay.PayManager;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.ui.activity.CommonWebviewActivity;
import com.oblalio.ui.floatview.CommonFragmentContainerActivity;
import com.oblalio.ui.floatview.WelfareActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay page, real-name form, exit dialog, float button and welfare page against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    /** Records what a callback hears. */
    static class Rec implements UnionCallBack, ExitCallBack {
        /**
         * Events in arrival order, stored as ok, fail:<message>, exit or continue. A Rec reused
         * across calls keeps growing, which is what lets await pick out a later call by index.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Payload of the latest onSuccess; failures leave it unchanged.
         */
        Object last;

        public void onSuccess(Object o) { last = o; heard.add("ok"); }
        public void onFailure(String msg) { heard.add("fail:" + msg); }
        public void onExitGame() { heard.add("exit"); }
        public void onContinueGame() { heard.add("continue"); }
    }

    interface Cond { boolean ok(); }

    private Activity game;
    private UserInfo user;
    private UnionUserInfo union;

    @BeforeClass
    public static void server() {
        StubServer.start(18080);
    }

    @Before
    public void setUp() {
        // Permissions are granted on the application itself, so every activity built from it sees
        // them, not only game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // With this flag true, login starts no extra screen, which payWithoutRealName relies on
        // when it expects an empty started-activity queue. loginAsksToBindPhone sets it to false
        // to get the type 14 screen.
        PreferenceUtil.putBoolean(game, "is_remind_bind_phone", true);
        Rec init = new Rec();
        UnionSDK.getInstance().setLogoutCallBack(new Rec());
        UnionSDK.getInstance().init(game, init);
        // Blocks until init has reported once; whether that event was ok or fail is not checked
        // here.
        await(init, 1);
    }

    /**
     * Polls c up to 200 times, with a 50 ms sleep and a looper drain between polls (about 10
     * seconds in all). It then asserts c, so a timeout fails the test instead of returning
     * quietly.
     */
    private static void waitFor(Cond c) {
        for (int i = 0; i < 200 && !c.ok(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.ok());
    }

    /**
     * Waits until r has at least n events and returns the n-th, counting from 1. For example,
     * await(pay, 2) on a Rec used for two pay calls returns the second call's outcome.
     */
    private static String await(final Rec r, final int n) {
        waitFor(new Cond() { public boolean ok() { return r.heard.size() >= n; } });
        return r.heard.get(n - 1);
    }

    private int id(String name) {
        return UIManager.getID(game, name);
    }

    /** Registers and logs in a new account, exchanges the code as the game server would, then onLoginRsp. */
    private void login() throws Exception {
        user = new UserInfo();
        // nextInt(89999999) plus 10000000 gives an 8-digit suffix from 10000000 to 99999998, so
        // repeated runs rarely reuse an account.
        user.setUserAccount("pay" + (10000000 + new Random().nextInt(89999999)));
        user.setPassword("secret123");
        Rec r = new Rec();
        new AccountManager().register(user, r);
        assertEquals("ok", await(r, 1));
        // Register arrived as event 1 on r and this login arrives as event 2. The
        // LoginInnerCallback wraps r, so the LoginResponse lands in r.last.
        new AccountManager().login(game, user, 1, LoginManager.getInstance().new LoginInnerCallback(r));
        assertEquals("ok", await(r, 2));
        String code = ((LoginResponse) r.last).getAuthorizeCode();
        // Exchanges the authorize code at the stub's /gameapi/token endpoint. Its data object
        // carries union_user_id and access_token.
        String body = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/gameapi/token")
                .post(new FormBody.Builder().add("authorize_code", code).build()).build()).execute().body().string();
        JSONObject data = new JSONObject(body).getJSONObject("data");
        union = new UnionUserInfo();
        union.setUnion_user_id(data.getString("union_user_id"));
        union.setAccess_token(data.getString("access_token"));
        // The same id and token are copied onto user, so later AccountManager calls that take user
        // carry this account's credentials.
        user.setUid(union.getUnion_user_id());
        user.setToken(union.getAccess_token());
        UnionSDK.getInstance().onLoginRsp(game, union);
        // Drains the main looper so work posted by onLoginRsp, such as the float view checked in
        // floatButtonOpensWelfareAndFeedback, has run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bindRealName() {
        Rec r = new Rec();
        // Binds a fixed name and identity number to the logged-in account using its access token.
        // payWithoutRealName skips this call so that the real-name prompt appears.
        new AccountManager().identityBind(union.getAccess_token(), "张三", "110101199003071234", union.getUnion_user_id(), r);
        assertEquals("ok", await(r, 1));
    }

    /**
     * Builds the same order every time. Its fields reappear in the pay URL in a fixed order, with
     * the non-ASCII product name percent-encoded.
     */
    private static PayInfo order() {
        PayInfo p = new PayInfo();
        p.setCp_order_id("cp-42");
        p.setProduct_id("gold60");
        p.setProduct_name("60元宝");
        p.setServer_id("s1");
        p.setRole_id("r1");
        p.setRole_name("勇者");
        p.setMoney(600);
        return p;
    }

    private Intent nextStarted(final Activity from) {
        waitFor(new Cond() { public boolean ok() { return shadowOf(from).peekNextStartedActivity() != null; } });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Waits for a showing dialog that is not old, so a second pay or exit call can be told apart
     * from the first. With old null, a null latest dialog keeps the wait going.
     */
    private Dialog newDialog(final Dialog old) {
        waitFor(new Cond() { public boolean ok() { return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing(); } });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void payWithoutRealNameAsksForItThenGoesOn() throws Exception {
        login();
        Rec pay = new Rec();
        UnionSDK.getInstance().pay(game, order(), pay);
        // With no real-name binding, pay shows this dialog instead of the pay page. Cancelling
        // closes it and starts no activity.
        Dialog dialog = newDialog(null);
        dialog.findViewById(id("zw_res2_btn_pay_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(game).peekNextStartedActivity());

        UnionSDK.getInstance().pay(game, order(), pay);
        dialog = newDialog(dialog);
        dialog.findViewById(id("zw_res2_btn_pay_continue")).performClick();
        Intent intent = nextStarted(game);
        assertTrue(intent.getBooleanExtra("is_from_pay", false));
        // The started intent is built into a real activity so the form can be filled in.
        // is_from_pay was checked true just above.
        CommonFragmentContainerActivity form = Robolectric.buildActivity(CommonFragmentContainerActivity.class, intent).setup().get();
        assertEquals("账号：" + user.getUserAccount(), ((TextView) form.findViewById(id("zw_float_btn_account_user_name"))).getText().toString());
        // Saving with both fields empty is refused with a toast.
        form.findViewById(id("zw_real_name_btn_save")).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(id("zw_real_name_name"))).setText("张三");
        ((EditText) form.findViewById(id("zw_real_name_id_card"))).setText("12345");
        form.findViewById(id("zw_real_name_btn_save")).performClick();
        // The toast for the too-short number is polled for rather than read at once.
        waitFor(new Cond() { public boolean ok() { return "身份证号码错误".equals(ShadowToast.getTextOfLatestToast()); } });
        ((EditText) form.findViewById(id("zw_real_name_id_card"))).setText("110101199003071234");
        form.findViewById(id("zw_real_name_btn_save")).performClick();
        // A successful save finishes the form and starts the pay page from it, so the payment goes
        // on after the binding.
        Intent page = nextStarted(form);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("type_url").startsWith(UiAction.PAY_URL + "?"));

        Rec check = new Rec();
        // After the binding made through the form, the anti-addiction check answers false.
        PayManager.getInstance().isAntiAddiction(check);
        await(check, 1);
        assertEquals(false, check.last);
    }

    @Test
    public void payWithRealNameOpensPayPageAndReportsNotPaid() throws Exception {
        login();
        bindRealName();
        Rec pay = new Rec();
        UnionSDK.getInstance().pay(game, order(), pay);
        Intent intent = nextStarted(game);
        String url = intent.getStringExtra("type_url");
        // The URL is passed as the assertion message, so a mismatch prints it. The app id 1001
        // comes first, right after the pay base URL.
        assertTrue(url, url.startsWith(UiAction.PAY_URL + "?app_id=1001&"));
        assertTrue(url, url.contains("&uid=" + union.getUnion_user_id() + "&access_token=" + union.getAccess_token()));
        assertTrue(url, url.contains("&cp_order_id=cp-42&product_id=gold60&product_name=60%E5%85%83%E5%AE%9D&money=600&server_id=s1"));

        CommonWebviewActivity page = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(id("zw_common_webview"))).getLastLoadedUrl());
        // Backing out of the pay page finishes it and fails the pay callback as event 1.
        page.findViewById(id("zw_float_btn_account_back")).performClick();
        assertTrue(page.isFinishing());
        assertEquals("fail:支付未完成", await(pay, 1));

        // The second pay outcome lands as event 2 on the same Rec, hence await(pay, 2).
        union.setAccess_token("expired");
        UnionSDK.getInstance().pay(game, order(), pay);
        assertEquals("fail:登录已失效", await(pay, 2));
    }

    @Test
    public void exitButtonsReachTheGame() {
        Rec exit = new Rec();
        // The exit button reports exit and closes the dialog. A second exit call then shows a new
        // dialog whose continue button reports continue as event 2.
        UnionSDK.getInstance().exit(game, exit);
        Dialog dialog = newDialog(null);
        dialog.findViewById(id("zw_res2_btn_exit_game")).performClick();
        assertEquals("exit", await(exit, 1));
        assertFalse(dialog.isShowing());

        UnionSDK.getInstance().exit(game, exit);
        newDialog(dialog).findViewById(id("zw_res2_btn_continue_game")).performClick();
        assertEquals("continue", await(exit, 2));
    }

    @Test
    public void floatButtonOpensWelfareAndFeedback() throws Exception {
        View decor = game.getWindow().getDecorView();
        // Before login, nothing with the float view id is attached to the game's window; login
        // adds it.
        assertNull(decor.findViewById(id("pj_float_view")));
        login();
        View floatView = decor.findViewById(id("pj_float_view"));
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // The icon is clicked before each menu item. The gift item starts WelfareActivity and the
        // feedback item starts a screen with type extra 13.
        decor.findViewById(id("pj_float_view_icon_imageView")).performClick();
        decor.findViewById(id("ll_gift")).performClick();
        assertEquals(WelfareActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        decor.findViewById(id("pj_float_view_icon_imageView")).performClick();
        decor.findViewById(id("ll_feedback")).performClick();
        assertEquals(13, nextStarted(game).getIntExtra("type", 0));

        // The same floatView reference is checked after onPause, which sets it to GONE.
        UnionSDK.getInstance().onPause(game);
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void loginAsksToBindPhoneAndLifecycleShowsHidesAndClears() throws Exception {
        // With the reminder flag false, login goes on to start the type 14 screen.
        PreferenceUtil.putBoolean(game, "is_remind_bind_phone", false);
        login();
        assertEquals(14, nextStarted(game).getIntExtra("type", 0));
        View floatView = game.getWindow().getDecorView().findViewById(id("pj_float_view"));
        UnionSDK.getInstance().onPause(game);
        assertEquals(View.GONE, floatView.getVisibility());
        UnionSDK.getInstance().onResume(game);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        List<String> sent = new ArrayList<>();
        // onPause and onResume each send a broadcast, and their actions are collected here from
        // the application's sent broadcasts.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.containsAll(java.util.Arrays.asList("com.dalan.onPause", "com.dalan.onResume")));
        // onDestroy clears is_login, sets the static logout callback to null and detaches the
        // float view from its parent.
        UnionSDK.getInstance().onDestroy(game);
        assertFalse(PreferenceUtil.getBoolean(game, "is_login"));
        assertNull(UnionSDK.sLogoutInnerCallback);
        assertNull(floatView.getParent());
    }

    private WelfareActivity openWelfare() {
        final WelfareActivity w = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        // The page counts as ready once zw_scrollView1 turns visible, which can take several
        // looper drains.
        waitFor(new Cond() { public boolean ok() { return w.findViewById(id("zw_scrollView1")).getVisibility() == View.VISIBLE; } });
        return w;
    }

    @Test
    public void welfareShowsTheServersRows() throws Exception {
        login();
        WelfareActivity w = openWelfare();
        ListView list = (ListView) w.findViewById(id("zw_float_btn_account_listView"));
        // The adapter holds three rows. Idling 100 ms lets the ListView inside the ScrollView lay
        // out all three before getChildCount is read.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("all rows laid out inside the ScrollView", 3, list.getChildCount());
        assertEquals(View.VISIBLE, w.findViewById(id("zw_rl_platform_score")).getVisibility());
        // The score shows 10 and the VIP icon stays hidden; it is checked again after a phone is
        // bound at the end.
        assertEquals("10", ((TextView) w.findViewById(id("zw_tv_value_platform_score"))).getText().toString());
        assertEquals(View.GONE, w.findViewById(id("zw_iv_vip_user")).getVisibility());
        w.findViewById(id("zw_iv_platform_score_intro")).performClick();
        assertEquals("file:///android_asset/zw_score_intro.html", nextStarted(w).getStringExtra("type_url"));

        // getView builds a fresh row from the adapter, which is used both to read the title and as
        // the clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", ((TextView) row.findViewById(id("zw_float_btn_account_item_name"))).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent page = nextStarted(w);
        assertEquals("新手礼包", page.getStringExtra("ActivityType"));
        assertEquals("http://127.0.0.1:18080/page/gift-new", page.getStringExtra("type_url"));
        // Row 2 starts nothing and only shows the error toast, so peekNextStartedActivity stays
        // null.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("未知错误,请反馈客服", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).peekNextStartedActivity());

        bindRealName();
        // Binds a random 139 number: request a code, read the generated code back with
        // StubServer.lastCode, then call bindTel. Both answers are collected on r as events 1 and
        // 2.
        user.setTelNum("139" + (10000000 + new Random().nextInt(89999999)));
        user.setUnionEvent("bind");
        Rec r = new Rec();
        new AccountManager().requestVerifyCode(user, r);
        assertEquals("ok", await(r, 1));
        user.setVerifyCode(StubServer.lastCode(user.getTelNum()));
        new AccountManager().bindTel(user, r);
        assertEquals("ok", await(r, 2));
        // A newly opened welfare page now shows the VIP icon.
        assertEquals(View.VISIBLE, openWelfare().findViewById(id("zw_iv_vip_user")).getVisibility());
    }
}
