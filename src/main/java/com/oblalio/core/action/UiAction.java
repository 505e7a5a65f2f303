/*
 * Turns SDK requests into screens: each invoke method either builds an Intent for one of the SDK
 * activities, with extras that select the page, or shows a dialog. Intents go through start, which
 * adds the new-task flag when the caller passes a non-Activity context. invokePayUI encodes the
 * order into the pay page's query string, and invokeExitUI routes its two buttons to the exit
 * callback held by UnionSDK.
 */
package com.oblalio.core.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.sdk.invoke.InvokeUi;
import com.oblalio.core.UnionSDK;
import com.oblalio.core.common.bean.PayInfo;
import com.oblalio.core.common.bean.SdkInfo;
import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.db.UserDao;
import com.oblalio.core.res.UIManager;
import com.oblalio.ui.activity.CommonWebviewActivity;
import com.oblalio.ui.pay.AntiAddictionDialog;
import com.oblalio.ui2.activity.FragmentCommonContainerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the SDK screens that LogicAction asks for.
 */
public class UiAction {

    /** The pay page (the one LogicAction.pay opens). */
    public static final String PAY_URL = "https://h5.gamesdk.example/pay/";

    /**
     * Takes the value stored under "cur" as an account name, then reads the value stored under
     * that name.
     */
    public void invokeLoginUI(Context context) {
        UserDao userDao = UserDao.getInstance(context.getApplicationContext());
        String account = userDao.findPassword("cur");
        // Both values must be non-empty to open the container page with type 15; otherwise the
        // main screen of InvokeUi opens.
        if (!account.isEmpty() && !userDao.findPassword(account).isEmpty()) {
            Intent intent = new Intent(context, FragmentCommonContainerActivity.class);
            intent.putExtra("type", 15);
            start(context, intent);
        } else {
            new InvokeUi().invokeMain(context, null);
        }
    }

    public void invokeBindPhoneUI(Context context, String token, String uid) {
        Intent intent = new Intent(context, FragmentCommonContainerActivity.class);
        // Type 14 selects the page; token and uid are passed on to it as extras.
        intent.putExtra("type", 14);
        intent.putExtra("token", token);
        intent.putExtra("uid", uid);
        start(context, intent);
    }

    public void invokeAntiAddictionDialog(Context context) {
        new AntiAddictionDialog().showDialog(context);
    }

    /**
     * The exit dialog; the context must be an Activity.
     */
    public void invokeExitUI(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exit layout and its button ids are looked up by name, so the layout must
                // define both ids used below.
                View view = LayoutInflater.from(context).inflate(UIManager.getLayout(context, "zw_res2_activity_exit"), null);
                // Not cancelable, so only the two buttons close the dialog.
                final Dialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
                dialog.show();
                // The content is replaced only after show, because the AlertDialog installs its
                // own layout when it is first shown.
                dialog.getWindow().setContentView(view);
                view.findViewById(UIManager.getID(context, "zw_res2_btn_exit_game")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before calling back, so the dialog is gone whatever the
                        // callback does.
                        dialog.dismiss();
                        UnionSDK.sExitInnerCallback.onExitGame();
                    }
                });
                view.findViewById(UIManager.getID(context, "zw_res2_btn_continue_game")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        UnionSDK.sExitInnerCallback.onContinueGame();
                    }
                });
            }
        });
    }

    /**
     * Opens the pay page on url with the order's params; the page reports to UnionSDK.sPayInnerCallback.
     */
    public void invokePayUI(Context context, UnionUserInfo userInfo, PayInfo payInfo, String url) {
        // Insertion order is kept, so the query lists the params in this order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("channel", SdkInfo.getInstance().getUnionChannel());
        params.put("uid", userInfo.getUnion_user_id());
        params.put("access_token", userInfo.getAccess_token());
        params.put("cp_order_id", payInfo.getCp_order_id());
        params.put("product_id", payInfo.getProduct_id());
        params.put("product_name", payInfo.getProduct_name());
        params.put("money", payInfo.getMoney());
        params.put("server_id", payInfo.getServer_id());
        params.put("role_id", payInfo.getRole_id());
        params.put("role_name", payInfo.getRole_name());
        params.put("union_extend", payInfo.getUnion_extend());
        params.put("pay_type", payInfo.getPay_type());
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Keys are used as they are; each value is URL-encoded as UTF-8, and null becomes
                // empty. Example: money 600 and role_name "A B" give
                // "...&money=600&...&role_name=A+B&...", with no "&" before the first pair.
                query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this only wraps the checked exception.
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        // "?" is appended directly, so url is expected to carry no query of its own.
        intent.putExtra("type_url", url + "?" + query);
        intent.putExtra("ActivityType", "支付");
        // The Intent carries the full URL, a screen label and a pay flag as extras.
        intent.putExtra("is_pay", true);
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
