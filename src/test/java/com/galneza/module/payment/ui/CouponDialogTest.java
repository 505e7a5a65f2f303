/*
 * Robolectric tests for the coupon picker dialog. Each test opens the payment screen for an amount
 * of 30 and shows the dialog over it with a list of coupons and an optional rule text. The tests
 * then check the coupon grid, the empty tip, the rule popup and the get-coupons page. A picked
 * coupon reaches a callback that records it in picked and dismisses the dialog. pump from the base
 * class lets posted work finish before each check.
 */
package com.galneza.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galneza.module.ContainerActivity;
import com.galneza.remote.bean.Coupon;
import com.galneza.user.UserManager;
import com.galneza.utils.crypto.CryptoUtils;
import com.galneza.wight.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest extends GalnezaTestBase {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    final List<Coupon> picked = new ArrayList<Coupon>();
    /**
     * Going by the grid check below, the third argument is the amount shown, so the second coupon
     * renders as ¥8.
     */
    final List<Coupon> two = Arrays.asList(new Coupon("101", "满10元减2元", 2, 10), new Coupon("102", "满50元减8元", 8, 50));

    CouponDialogFragment show(List<Coupon> coupons, String rule) {
        // Each call starts a fresh host activity, so a second show in one test does not reuse the
        // first dialog.
        ContainerActivity a = start("payment", info(30));
        CouponDialogFragment d = CouponDialogFragment.showWithRule(false, info(30), coupons, rule, a.getFragmentManager(), new CouponCallback() {
            @Override
            public void onCouponPicked(CouponDialogFragment dialog, Coupon coupon) {
                picked.add(coupon);
                dialog.dismiss();
            }
        });
        pump();
        return d;
    }

    @Test
    public void showsCouponsWithAmountsOrEmptyTip() {
        CouponDialogFragment d = show(two, null);
        GridView grid = view(d.getView(), "gd_coupon");
        assertEquals(2, grid.getAdapter().getCount());
        // Builds a fresh cell for position 1 to read the second coupon's amount.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("¥8", ((TextView) view(cell, "tv_coupon_amount")).getText().toString());
        assertEquals(View.GONE, view(d.getView(), "tv_empty_tips").getVisibility());

        d = show(new ArrayList<Coupon>(), null);
        assertEquals(View.VISIBLE, view(d.getView(), "tv_empty_tips").getVisibility());
        assertEquals(View.GONE, view(d.getView(), "gd_coupon").getVisibility());
    }

    @Test
    public void tappingCouponHandsItToCallbackWhichDismisses() {
        CouponDialogFragment d = show(two, null);
        GridView grid = view(d.getView(), "gd_coupon");
        // Clicks position 0, so the callback must receive the first coupon, 101.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        pump();
        assertEquals(Arrays.asList(two.get(0)), picked);
        assertFalse(d.isAdded());
    }

    @Test
    public void ruleOpensInWebDialogElseDetailHidden() {
        CouponDialogFragment d = show(two, "1. 每单一张\n2. 不找零");
        view(d.getView(), "btn_detail").performClick();
        Dialog w = ShadowDialog.getLatestDialog();
        assertTrue(w instanceof WebDialog);
        // The rule's newline must come out as a <br/> tag in the HTML loaded into the WebView.
        assertTrue(shadowOf(webView(w)).getLastLoadDataWithBaseURL().data.contains("1. 每单一张<br/>2. 不找零"));

        d = show(two, null);
        // GONE and INVISIBLE both pass; only VISIBLE fails.
        assertNotEquals(View.VISIBLE, view(d.getView(), "btn_detail").getVisibility());
    }

    @Test
    public void getCouponsOpensPageWithEncryptedPasswordElseAsksLogin() throws Exception {
        CouponDialogFragment d = show(two, null);
        view(d.getView(), "tv_btn_coupon").performClick();
        Uri url = Uri.parse(shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl());
        assertEquals("file:///android_asset/www/djq.html", url.buildUpon().clearQuery().build().toString());
        assertEquals("10001", url.getQueryParameter("uid"));
        assertEquals("player1", url.getQueryParameter("username"));
        // The token must equal CryptoUtils.encrypt of the password and the username, and must
        // differ from the plain password.
        assertEquals(CryptoUtils.encrypt("secret1", "player1"), url.getQueryParameter("token"));
        assertNotEquals("secret1", url.getQueryParameter("token"));

        // With no current user, the button must only show a toast and open no new dialog.
        // assertSame checks this against the dialog captured just before the click.
        UserManager.getInstance().setCurrentUser(null);
        Dialog before = ShadowDialog.getLatestDialog();
        view(d.getView(), "tv_btn_coupon").performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
