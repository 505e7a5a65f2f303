/*
 * Drives login and payment the way a host game would, printing each result through say. onCreate
 * loads oblalio_sdk.properties from assets into settings and copies its server entry to
 * AppConfig.payServer. It then initialises UnionSDK and starts login only from init's success
 * callback. The login's authorize code goes through exchange to the game server, whose reply
 * reaches sdk.onLoginRsp and UserManager's current user on the UI thread. The buttons then call
 * UnionSDK pay, logout or exit, or open ContainerActivity and CouponDialogFragment with a
 * PaymentInfo built from the same settings and current user.
 */
package com.oblalio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galneza.common.PaymentInfo;
import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.ContainerActivity;
import com.galneza.module.payment.ui.CouponCallback;
import com.galneza.module.payment.ui.CouponDialogFragment;
import com.galneza.remote.bean.Coupon;
import com.galneza.user.UserManager;
import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.interfaces.ExitCallBack;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.server.login.LoginResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The game's side of the example: it calls the SDK as a game would, exchanges the authorize code at
 * its game server for the user id and token, hosts the galneza pay screens, and prints every
 * callback it gets.
 */
public class GameActivity extends Activity {

    /**
     * Singleton shared by every callback here, so lifecycle forwarding, login and payment all go
     * through one instance.
     */
    private final UnionSDK sdk = UnionSDK.getInstance();
    /**
     * Filled once in onCreate; if the asset cannot be read it stays empty, and getProperty then
     * returns null for server, app_id and app_key.
     */
    private final Properties settings = new Properties();
    /**
     * Package-visible so RunExample can press the buttons directly; addButton's one listener tells
     * them apart by identity against these fields.
     */
    Button payButton, logoutButton, exitButton, rechargeButton, shopButton, couponButton;

    /**
     * Prefixes standard output with "[game] " so the game's lines can be told apart from
     * RunExample's "[player] " lines.
     */
    static void say(String text) {
        System.out.println("[game] " + text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        payButton = addButton(layout, "支付");
        logoutButton = addButton(layout, "注销");
        exitButton = addButton(layout, "退出");
        rechargeButton = addButton(layout, "充值平台币");
        shopButton = addButton(layout, "商城");
        couponButton = addButton(layout, "代金券");
        setContentView(layout);
        // A missing or unreadable asset is only reported, and the activity carries on with empty
        // settings.
        try {
            InputStream in = getAssets().open("oblalio_sdk.properties");
            settings.load(in);
            in.close();
        } catch (IOException e) {
            say("no game settings: " + e);
        }
        // Set before anything opens a pay screen, because PtbPayPresenterImpl builds every request
        // URL from AppConfig.payServer.
        AppConfig.payServer = settings.getProperty("server");
        // Registered before init, so any result sent through SjyxSDK.sendResult after this point
        // is printed here.
        SjyxSDK.getInstance().setResultListener(new SjyxSDK.ResultListener() {
            @Override
            public void onResult(int code, String msg, int status) {
                say("galneza result: " + code + " " + msg + " " + status);
            }
        });
        // The SDK's onCreate is forwarded before init and login are started.
        sdk.onCreate(this, savedInstanceState);
        // Logout results are only printed.
        sdk.setLogoutCallBack(new Reporter<Object>("logout"));
        sdk.init(this, new Reporter<Object>("init") {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // Login starts only after init succeeds; an init failure just prints through
                // Reporter.onFailure, and no login screen opens.
                sdk.login(GameActivity.this, new Reporter<LoginResponse>("login") {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        say("login success: account " + response.getUnionUserAccount() + ", authorize code " + response.getAuthorizeCode());
                        // The authorize code is not a user yet; only after exchange trades it at
                        // the game server is onLoginRsp called.
                        exchange(response.getAuthorizeCode());
                    }
                });
            }
        });
    }

    /**
     * Creates a button, appends it to the layout and gives it the shared click handler. The
     * handler compares the clicked view with the button fields, so a view matching none of them,
     * here only the exit button, falls into the final exit branch.
     */
    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == payButton) {
                    PayInfo payInfo = new PayInfo();
                    // The millisecond timestamp gives each click its own game order id.
                    payInfo.setCp_order_id("order-" + System.currentTimeMillis());
                    payInfo.setProduct_id("gem60");
                    payInfo.setProduct_name("60钻石");
                    payInfo.setMoney(600);
                    payInfo.setServer_id("1");
                    payInfo.setRole_id("10086");
                    payInfo.setRole_name("勇者");
                    sdk.pay(GameActivity.this, payInfo, new Reporter<Object>("pay"));
                } else if (v == logoutButton) {
                    sdk.logout(GameActivity.this);
                } else if (v == rechargeButton || v == shopButton) {
                    // Both buttons open ContainerActivity. Recharge passes "ptb" and a 10 yuan
                    // order, shop passes "payment" and a 30 yuan order; ContainerActivity picks
                    // the fragment from sj_fragment, and BaseFragment reads the order from
                    // sj_pay_info.
                    startActivity(new Intent(GameActivity.this, ContainerActivity.class)
                            .putExtra("sj_pay_info", shopOrder(v == rechargeButton ? 10 : 30))
                            .putExtra("sj_fragment", v == rechargeButton ? "ptb" : "payment"));
                } else if (v == couponButton) {
                    // Offers one coupon with amount 2 and condition 10 against a 30 yuan order, so
                    // the condition is met (30 >= 10). Picking it prints its name and closes the
                    // dialog.
                    CouponDialogFragment.showCoupons(shopOrder(30), Arrays.asList(new Coupon("101", "满10元减2元", 2, 10)),
                            "每笔订单限用一张代金券", getFragmentManager(), new CouponCallback() {
                                @Override
                                public void onCouponPicked(CouponDialogFragment dialog, Coupon coupon) {
                                    say("coupon picked: " + coupon.getName());
                                    dialog.dismiss();
                                }
                            });
                } else {
                    // Exit asks UnionSDK to confirm and only prints which choice the player made.
                    sdk.exit(GameActivity.this, new ExitCallBack() {
                        @Override
                        public void onExitGame() {
                            say("exit: exit game");
                        }

                        @Override
                        public void onContinueGame() {
                            say("exit: continue game");
                        }
                    });
                }
            }
        });
        layout.addView(button);
        return button;
    }

    /** The order the galneza pay screens get. */
    private PaymentInfo shopOrder(float amount) {
        // Takes the app id and key from settings and the user id that exchange stored in
        // UserManager, so the uid is the logged-in user's only after exchange has run.
        PaymentInfo info = new PaymentInfo();
        info.setAppId(settings.getProperty("app_id"));
        info.setAppKey(settings.getProperty("app_key"));
        info.setUid(UserManager.getInstance().getCurrentUser().userId);
        info.setProductname("钻石");
        info.setAmount(amount);
        return info;
    }

    /** The game server's part: trades the authorize code for the user id and access token. */
    private void exchange(String authorizeCode) {
        // Sends the code as the form field authorize_code to the same server setting that the pay
        // module uses, plus /gameapi/token.
        Request request = new Request.Builder().url(settings.getProperty("server") + "/gameapi/token")
                .post(new FormBody.Builder().add("authorize_code", authorizeCode).build()).build();
        // The callback runs on OkHttp's background thread, which is why the SDK and UserManager
        // are updated through runOnUiThread below.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure onLoginRsp is never called; the failure is only printed.
                say("game server failure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Expects {"data":{"union_user_id":...,"access_token":...}}; a missing key
                    // throws a JSONException, which the catch below prints.
                    JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                    final UnionUserInfo user = new UnionUserInfo();
                    user.setUnion_user_id(data.getString("union_user_id"));
                    user.setAccess_token(data.getString("access_token"));
                    // The SDK is told first and UserManager then gets the same id, so the uid in
                    // shopOrder matches the SDK's user.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sdk.onLoginRsp(GameActivity.this, user);
                            UserManager.getInstance().setCurrentUser(new com.galneza.user.UserInfo(
                                    user.getUnion_user_id(), user.getUnion_user_account(), ""));
                            say("onLoginRsp: user " + user.getUnion_user_id() + " (" + user.getUnion_user_account() + ")");
                        }
                    });
                } catch (Exception e) {
                    say("game server answer unreadable: " + e);
                }
            }
        });
    }

    /**
     * Each lifecycle step goes to UnionSDK after super when starting, restarting or resuming, and
     * before super when pausing, stopping or destroying.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens the SDK started come back here and are passed on unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    /** Prints what a callback hears. */
    static class Reporter<T> implements UnionCallBack<T> {
        /**
         * Label in front of each printed result, giving lines such as "login success" or "pay
         * failure: msg".
         */
        private final String job;

        Reporter(String job) {
            this.job = job;
        }

        @Override
        public void onSuccess(T t) {
            // A null result prints only "<job> success"; otherwise the result's toString is
            // appended.
            say(job + " success" + (t == null ? "" : ": " + t));
        }

        @Override
        public void onFailure(String msg) {
            say(job + " failure: " + msg);
        }
    }
}
