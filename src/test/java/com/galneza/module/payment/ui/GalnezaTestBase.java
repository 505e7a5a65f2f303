/*
 * Shared setup for the payment screen tests. It starts StubServer on port 18080 and points the pay
 * server address at it, and resets a logged-in user before each test. It also supplies a fixed
 * payment request and helpers that launch ContainerActivity with a chosen fragment, drain pending
 * work, and look up views by resource name or by type.
 */
package com.galneza.module.payment.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galneza.common.PaymentInfo;
import com.galneza.config.AppConfig;
import com.galneza.module.ContainerActivity;
import com.galneza.user.UserInfo;
import com.galneza.user.UserManager;
import com.galneza.utils.ResourceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the galneza screens as a host would, against the stand-in pay server. */
public abstract class GalnezaTestBase {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(18080);
        AppConfig.payServer = "http://127.0.0.1:18080";
    }

    @Before
    public void user() {
        // Reset before every test because a test may clear the current user.
        UserManager.getInstance().setCurrentUser(new UserInfo("10001", "player1", "secret1"));
    }

    static PaymentInfo info(float amount) {
        PaymentInfo p = new PaymentInfo();
        p.setAppId("1001");
        p.setAppKey("oblalio-demo-key");
        p.setUid("10001");
        p.setProductname("钻石");
        p.setAmount(amount);
        return p;
    }

    static ContainerActivity start(String fragment, PaymentInfo info) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        // The two extras carry the payment request and the name of the fragment to show, such as
        // payment or ptb.
        i.putExtra("sj_pay_info", info);
        i.putExtra("sj_fragment", fragment);
        // setup drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
    }

    static Fragment shown(ContainerActivity a) {
        pump();
        return a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Runs main-thread work and gives OkHttp's thread a moment; loop it while waiting (bounded). */
    static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The second idle runs callbacks that background threads posted to the main looper during
        // the sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T view(View root, String id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment.
        return (T) root.findViewById(ResourceUtil.getViewId(root.getContext(), id));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order search; returns the first match, or null if no view in the tree
        // has that type.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static WebView webView(android.app.Dialog d) {
        return find(d.getWindow().getDecorView(), WebView.class);
    }
}
