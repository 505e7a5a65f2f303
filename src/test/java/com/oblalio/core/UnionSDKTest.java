/*
 * Drives the UnionSDK singleton the way a game would, against a stub server on port 18080. Each
 * test first runs init with a logout callback set, then exercises logout, login and the choice of
 * login screen. Login is completed without any UI by calling AccountManager.login directly with
 * UnionSDK.sLoginInnerCallback, so the game callback passed to sdk.login receives the result.
 */
package com.oblalio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.manager.SdkServiceInfoManager;
import com.oblalio.core.server.account.AccountManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.PreferenceUtil;
import com.oblalio.ui2.activity.FragmentContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnionSDKTest {

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final UnionSDK sdk = UnionSDK.getInstance();

    @BeforeClass
    public static void server() {
        StubServer.start(18080);
    }

    /**
     * The logout callback is set before init because FirstInitTest shows init is refused without
     * one. ok() is then called on the init answer before any test goes on.
     */
    private void init() {
        sdk.setLogoutCallBack(new Answer<Object>());
        Answer<Object> init = new Answer<>();
        sdk.init(game, init);
        init.ok();
    }

    @Test
    public void initActivatesAndGameHearsSuccess() {
        init();
        assertFalse(SdkServiceInfoManager.getInstance().getFeedbackInfo().getQq().isEmpty());
        assertTrue(SdkInfo.getInstance().isJrttAid());
    }

    @Test
    public void logoutOnlyWhenLoggedIn() {
        init();
        Answer<Object> out = new Answer<>();
        sdk.setLogoutCallBack(out);
        // No login has happened yet in this test, so the logout answer is refused with the message
        // checked below.
        sdk.logout(game);
        assertEquals("没有登录", out.refused());

        Answer<LoginResponse> login = new Answer<>();
        sdk.login(game, login);
        // sdk.login leaves the game's answer pending, and this direct login through the SDK's
        // inner callback supplies it. The authorize code it carries must therefore be non-empty.
        new AccountManager().login(game, Answer.register(), 1, UnionSDK.sLoginInnerCallback);
        assertFalse(login.ok().getAuthorizeCode().isEmpty());

        out = new Answer<>();
        sdk.setLogoutCallBack(out);
        sdk.logout(game);
        out.ok();
    }

    /** The last screen the game's activity started. */
    private Intent lastStarted() {
        Intent last = null;
        // Drains the shadow's queue of started intents and keeps only the last, so earlier
        // launches are skipped. It returns null if nothing was started.
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    @Test
    public void loginOpensQuickLoginOnceAnAccountIsSaved() throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        init();
        sdk.login(game, new Answer<LoginResponse>());
        assertEquals(FragmentContainerActivity.class.getName(), lastStarted().getComponent().getClassName());

        // With is_remember_password set, the loop below waits up to 100 × 20 ms, about 2 seconds,
        // for UserDao to hold a password for the new account.
        PreferenceUtil.putBoolean(game, "is_remember_password", true);
        Answer<LoginResponse> login = new Answer<>();
        UserInfo user = Answer.register();
        new AccountManager().login(game, user, 1, login);
        login.ok();
        // UnionLogin saves the account right after it reports success.
        for (int i = 0; i < 100 && UserDao.getInstance(game).findPassword(user.getUserAccount()).isEmpty(); i++) Thread.sleep(20);
        sdk.login(game, new Answer<LoginResponse>());
        // Once an account is saved, the second sdk.login starts a screen with type extra 15 rather
        // than the FragmentContainerActivity started the first time.
        assertEquals(15, lastStarted().getIntExtra("type", 0));
    }
}
