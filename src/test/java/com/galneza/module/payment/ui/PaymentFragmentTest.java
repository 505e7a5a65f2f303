/*
 * Robolectric tests of the payment screen for an amount of 30. The screen loads channels and
 * coupons from the server, pays through a channel and shows the result, and lowers the amount when
 * a coupon is picked. For the box channel it downloads a package while showing progress, then asks
 * the system to install it.
 */
package com.galneza.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galneza.module.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest extends GalnezaTestBase {
    ContainerActivity a;
    PaymentFragment f;

    void open() {
        a = start("payment", info(30));
        f = (PaymentFragment) shown(a);
        // Runs up to 200 pumps, each at least 50 ms, until both lists have loaded; if they never
        // do, the later assertions fail.
        for (int i = 0; i < 200 && (f.channels.isEmpty() || f.coupons.isEmpty()); i++) pump();
    }

    void tap(String name) {
        GridView grid = view(f.getView(), "gd_channel");
        for (int i = 0; i < f.channels.size(); i++) {
            // Passes a null view, and clicks every channel whose name matches, not only the first.
            if (f.channels.get(i).getName().equals(name)) grid.performItemClick(null, i, i);
        }
    }

    String text(String id) {
        return ((TextView) view(f.getView(), id)).getText().toString();
    }

    String payAndWait(String channel) {
        tap(channel);
        // Waits for a status starting with 未支付, the unpaid status, and returns whatever is shown
        // after at most 200 pumps.
        for (int i = 0; i < 200 && !text("tv_pay_status").startsWith("未支付"); i++) pump();
        return text("tv_pay_status");
    }

    @Test
    public void channelsPayUnpaidOrOpenOrderPage() {
        open();
        assertEquals(12, ((GridView) view(f.getView(), "gd_channel")).getAdapter().getCount());
        assertTrue(payAndWait("快捷支付").startsWith("未支付"));
        tap("网银支付");
        // This channel replaces the payment screen with an OrderHelper fragment instead of paying
        // in place.
        assertTrue(shown(a) instanceof OrderHelper);
    }

    @Test
    public void pickedCouponLowersAmountToPay() {
        open();
        assertEquals("应付：30元", text("tv_pay_amount"));
        view(f.getView(), "tv_coupon").performClick();
        pump();
        CouponDialogFragment d = (CouponDialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        GridView grid = view(d.getView(), "gd_coupon");
        grid.performItemClick(null, 0, 0);
        pump();
        // The first coupon from the server must take 2 off the 30.
        assertEquals("应付：28元", text("tv_pay_amount"));
        assertTrue(payAndWait("扫码支付").contains("金额：28"));
    }

    @Test
    public void boxChannelDownloadsWithProgressAndAsksToInstall() {
        open();
        tap("盒子支付");
        assertTrue(f.downloadDialog.isShowing());
        // Relies on the dialog's layout order: child 1 is the message and child 2 is the progress
        // bar.
        ViewGroup root = (ViewGroup) ((ViewGroup) f.downloadDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("正在下载49盒子,安装后完成支付。", ((TextView) root.getChildAt(1)).getText().toString());
        ProgressBar bar = (ProgressBar) root.getChildAt(2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) pump();
        assertEquals(100, bar.getProgress());
        Intent install = shadowOf(a).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at a file that was actually written.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }
}
