/*
 * Taps through the whole example under Robolectric, driving GameActivity and each screen it opens
 * against StubServer on port 18080. The helpers work by polling the main looper. waitFor idles the
 * looper and sleeps 50 ms, up to 100 rounds, until a condition holds. open takes the next intent
 * an activity started and builds that activity. dialog waits for a newly shown dialog. play runs
 * login, the real-name check, the shop payment, recharge, coupons, logout and exit in that order,
 * each step starting from the screen state the previous one left.
 */
package com.oblalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblalio.core.res.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Plays the example under Robolectric against the stand-in server, as a player would tap through
 * it: `mvn test -Dtest=RunExample`. The game prints each callback it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    interface Cond {
        boolean ok();
    }

    /**
     * Returns with no error after about 5 seconds (100 rounds of 50 ms) or on interrupt; the final
     * idle runs posted work even when cond held from the start.
     */
    static void waitFor(Cond cond) {
        for (int i = 0; i < 100 && !cond.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs all 100 rounds, about 5 seconds, because its condition is never true; this gives
     * background replies time to arrive.
     */
    static void settle() {
        waitFor(new Cond() {
            public boolean ok() {
                return false;
            }
        });
    }

    /**
     * Waits until from starts an activity, consumes that intent, and builds the named class
     * through its full lifecycle with setup().
     */
    static Activity open(final Activity from) {
        waitFor(new Cond() {
            public boolean ok() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("[player] screen opens: " + intent.getComponent().getShortClassName());
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static void click(Activity activity, String id) {
        // View ids are resolved by name at run time through UIManager.
        activity.findViewById(UIManager.getID(activity, id)).performClick();
    }

    /**
     * Waits for a showing dialog other than old. With null the first shown dialog qualifies;
     * passing the previous dialog skips it.
     */
    static Dialog dialog(final Dialog old) {
        waitFor(new Cond() {
            public boolean ok() {
                return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void play() {
        // The server and permissions are in place before GameActivity is built, because its
        // onCreate already runs init and login.
        StubServer.start(18080);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The first screen the game starts is the login screen; the wait lasts until its one-key
        // account field has text.
        final Activity login = open(game);
        waitFor(new Cond() {
            public boolean ok() {
                return ((TextView) login.findViewById(UIManager.getID(login, "zw_res2_tx_one_key_register_account"))).length() > 0;
            }
        });
        System.out.println("[player] one-key register and log in");
        click(login, "zw_res2_btn_at_once_register");
        System.out.println("[player] the SDK asks to bind a phone; skip it");
        // The phone-binding screen is also started from game, so open(game) catches it and finish
        // dismisses it.
        open(game).finish();

        System.out.println("[player] pay: no real name yet");
        game.payButton.performClick();
        // Paying without a real name shows a dialog first. Continuing opens the real-name form,
        // and saving it opens the pay page.
        Dialog realName = dialog(null);
        realName.findViewById(UIManager.getID(game, "zw_res2_btn_pay_continue")).performClick();
        Activity form = open(game);
        ((EditText) form.findViewById(UIManager.getID(form, "zw_real_name_name"))).setText("张三");
        ((EditText) form.findViewById(UIManager.getID(form, "zw_real_name_id_card"))).setText("110101199003071234");
        click(form, "zw_real_name_btn_save");
        System.out.println("[player] pay page; close it");
        // The pay page is started from the form activity, not from game, so it is opened from
        // form.
        click(open(form), "zw_float_btn_account_back");
        settle();

        System.out.println("[player] shop: pay with the first channel");
        game.shopButton.performClick();
        Activity shop = open(game);
        final GridView channels = (GridView) shop.findViewById(UIManager.getID(shop, "gd_channel"));
        // Channels arrive asynchronously, so the grid is polled until it has cells.
        waitFor(new Cond() {
            public boolean ok() {
                return channels.getCount() > 0;
            }
        });
        channels.performItemClick(null, 0, 0);
        final TextView status = (TextView) shop.findViewById(UIManager.getID(shop, "tv_pay_status"));
        // The status text appears only once the order reply has been delivered.
        waitFor(new Cond() {
            public boolean ok() {
                return status.length() > 0;
            }
        });
        System.out.println("[player] shop says: " + status.getText());
        shop.finish();

        System.out.println("[player] recharge platform coins");
        game.rechargeButton.performClick();
        Activity recharge = open(game);
        // The recharge fields fill in after server replies, so settle waits the full time instead
        // of watching one field.
        settle();
        System.out.println("[player] recharge screen: account " + ((TextView) recharge.findViewById(UIManager.getID(recharge, "tv_account"))).getText()
                + ", " + ((TextView) recharge.findViewById(UIManager.getID(recharge, "tv_ptb"))).getText()
                + ", amount " + ((TextView) recharge.findViewById(UIManager.getID(recharge, "tv_absamount"))).getText());
        recharge.finish();

        System.out.println("[player] coupons: pick the first");
        game.couponButton.performClick();
        // The coupon dialog is found by its fragment tag "dialog"; picking its first cell reaches
        // GameActivity's onCouponPicked.
        waitFor(new Cond() {
            public boolean ok() {
                return game.getFragmentManager().findFragmentByTag("dialog") != null;
            }
        });
        ((GridView) game.getFragmentManager().findFragmentByTag("dialog").getView()
                .findViewById(UIManager.getID(game, "gd_coupon"))).performItemClick(null, 0, 0);

        System.out.println("[player] logout, then exit");
        game.logoutButton.performClick();
        game.exitButton.performClick();
        // Passing realName makes dialog wait for a dialog shown after it, which here is the exit
        // dialog.
        dialog(realName).findViewById(UIManager.getID(game, "zw_res2_btn_exit_game")).performClick();
        settle();
        System.out.println("[player] last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
