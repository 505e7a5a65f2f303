/*
 * Robolectric tests of the platform-coin top-up screen, opened as fragment ptb. The screen shows
 * the account, swaps in the platform app id and key, and takes its amount from a radio choice or
 * typed text. It lists channels that either open their own payment page or act in place. The tests
 * also cover the records page, the exit confirmation on back, and the result reported to the SDK
 * listener.
 */
package com.galneza.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.ContainerActivity;
import com.galneza.wight.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtbRechargeTest extends GalnezaTestBase {
    ContainerActivity a;
    PtbRechargeFragment f;

    void open(float amount) {
        a = start("ptb", info(amount));
        f = (PtbRechargeFragment) shown(a);
        // Also stops once the activity is finishing, which is how an invalid amount ends, so the
        // zero-amount case does not wait out 200 pumps.
        for (int i = 0; i < 200 && f.channels.isEmpty() && !a.isFinishing(); i++) pump();
    }

    int index(String name) {
        for (int i = 0; i < f.channels.size(); i++) if (f.channels.get(i).getName().equals(name)) return i;
        // Fails the test with the name of the missing channel.
        throw new AssertionError(name);
    }

    static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    @Test
    public void showsAccountSetsAmountLoadsChannelsOrClosesOnError() {
        open(6);
        assertEquals("player1", text(f.getView(), "tv_account"));
        assertEquals("平台币", text(f.getView(), "tv_ptb"));
        // The request was built with app id 1001 and must be switched to the platform's own id and
        // key.
        assertEquals(AppConfig.PLATFORM_APP_ID, f.payInfo.getAppId());
        assertEquals(AppConfig.PLATFORM_APP_KEY, f.payInfo.getAppKey());
        assertEquals(11, f.channels.size());
        assertEquals(11, f.ptbList.getChildCount());
        RadioGroup group = view(f.getView(), "groud");
        // Choosing the second radio button must set the displayed amount to 50.0.
        group.getChildAt(1).performClick();
        assertEquals("50.0", text(f.getView(), "tv_absamount"));
        ((EditText) view(f.getView(), "et_amount")).setText("12.5");
        // Typed text feeds straight into the request amount.
        assertEquals(12.5f, f.payInfo.getAmount(), 0.001);

        // An amount of 0 must raise the 金额错误 toast and close the activity.
        open(0);
        assertEquals("金额错误", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void channelsOpenTheirPagesWhichPayUnpaid() {
        open(6);
        View cell = f.ptbList.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = cell.getLeft() + cell.getWidth() / 2f;
        // A real down and up touch at the middle of the first cell, 10 px from the top, checks
        // that the list's own touch handling produces the click, which performItemClick would
        // bypass.
        f.ptbList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        f.ptbList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        assertTrue(shown(a) instanceof NativePayFragment);
        a.onBackPressed();
        // Back must pop the channel page and leave the same fragment instance on screen.
        assertSame(f, shown(a));

        String[][] cases = {{"快捷支付", "NativePayFragment"}, {"网银支付", "OrderHelper"}, {"手机网页支付", "OrderHelper"},
                {"银行卡支付", "GatewayPayFragment"}, {"充值卡", "Pay19Fragment"}, {"平台币", "PlatformPayFragment"},
                {"网页支付", "OrderHelper"}, {"先玩后付", "OrderHelper"}};
        for (String[] c : cases) {
            int i = index(c[0]);
            f.ptbList.performItemClick(f.ptbList.getChildAt(i), i, i);
            // Every channel page here must be a ChannelPayFragment, which exposes the channel
            // name, a pay button and statusView.
            ChannelPayFragment page = (ChannelPayFragment) shown(a);
            assertEquals(c[1], page.getClass().getSimpleName());
            assertEquals(c[0], text(page.getView(), "tv_channel_name"));
            view(page.getView(), "btn_pay").performClick();
            for (int k = 0; k < 200 && !page.statusView.getText().toString().startsWith("未支付"); k++) pump();
            // The message names the channel and its last status, so a failing case is easy to
            // spot.
            assertTrue(c[0] + ": " + page.statusView.getText(), page.statusView.getText().toString().startsWith("未支付"));
            a.onBackPressed();
            assertSame(f, shown(a));
        }

        int give = index("赠送币");
        f.ptbList.performItemClick(null, give, give);
        assertEquals("赠送币只能在盒子内使用", ShadowToast.getTextOfLatestToast());
        int sp = index("短信支付");
        f.ptbList.performItemClick(null, sp, sp);
        // SMS payment reports through a toast instead of a page, and the screen stays on f.
        for (int k = 0; k < 200 && !ShadowToast.getTextOfLatestToast().startsWith("未支付"); k++) pump();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未支付"));
        assertSame(f, shown(a));
    }

    @Test
    public void recordsPageBackAsksAndSwitchAccountResultCloses() {
        open(6);
        view(f.getView(), "tv_title_btn").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof WebDialog);
        // The records URL is built from the pay server address and the user's uid, 10001.
        assertEquals("http://127.0.0.1:18080/page/records?uid=10001", shadowOf(webView(d)).getLastLoadedUrl());
        d.dismiss();

        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付未完成，确定退出？", shadowOf(ask).getMessage().toString());
        // The dialog alone must not finish the activity; only the positive button does.
        assertFalse(a.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(a.isFinishing());

        final List<String> results = new ArrayList<String>();
        SjyxSDK.getInstance().setResultListener(new SjyxSDK.ResultListener() {
            @Override
            public void onResult(int code, String msg, int status) {
                results.add(code + " " + msg + " " + status);
            }
        });
        open(6);
        // Request and result code 49001 with no data must reach the listener as code 3, message
        // 切换账号 and status 500, and must close the activity.
        shadowOf(a).callOnActivityResult(49001, 49001, null);
        assertEquals("[3 切换账号 500]", results.toString());
        assertTrue(a.isFinishing());
    }
}
