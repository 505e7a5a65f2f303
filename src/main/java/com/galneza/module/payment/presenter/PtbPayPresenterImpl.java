/*
 * Sends each request as a signed form POST to AppConfig.payServer plus a path, and hands the reply
 * to the view on the main thread. params puts appid, uid and amount in a TreeMap, and each request
 * adds its own fields. post joins them in key order, appends the app key and sends the MD5 of the
 * result as sign. A reply with state 1 passes its data object to the request's Reply; any other
 * state, a network failure or an unreadable body becomes onPayError. Once detach clears the view,
 * replies still pending are dropped.
 */
package com.galneza.module.payment.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galneza.common.PaymentInfo;
import com.galneza.config.AppConfig;
import com.galneza.module.payment.contract.PtbPayPresenter;
import com.galneza.module.payment.contract.PtbPayView;
import com.galneza.remote.bean.Coupon;
import com.galneza.remote.bean.PayChannel;
import com.galneza.utils.Logger;
import com.galneza.utils.crypto.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Channels, coupons and orders from the pay server ({@link AppConfig#payServer}). */
public class PtbPayPresenterImpl implements PtbPayPresenter {
    /**
     * One OkHttp client is shared by every presenter instance, so its connection pool and threads
     * are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Bound to the main looper, which is where deliver calls the view.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private PtbPayView view;

    public PtbPayPresenterImpl(PtbPayView view) {
        this.view = view;
        // The view learns its presenter here, so creating the presenter is enough to link the two.
        view.setPresenter(this);
    }

    /**
     * Parses the data of a state-1 reply on the main thread; any exception it throws becomes
     * "数据错误".
     */
    private interface Reply {
        void onData(JSONObject data) throws Exception;
    }

    @Override
    public void requestChannels(Context context, String appId, String appKey, String amount, String type, String source, String uid) {
        // The caller supplies amount as text, and appId and appKey are used as given, without the
        // AppConfig fallback that coupons and orders get.
        Map<String, String> p = params(appId, uid, amount);
        p.put("type", type);
        p.put("source", source);
        post("/payapi/channels", p, appKey, new Reply() {
            @Override
            public void onData(JSONObject data) {
                List<PayChannel> list = new ArrayList<PayChannel>();
                JSONArray a = data.optJSONArray("channels");
                // A missing channels array gives an empty list; a non-object entry makes c null,
                // and the exception thrown becomes onPayError in deliver.
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject c = a.optJSONObject(i);
                    list.add(new PayChannel(c.optString("name"), c.optString("pay_type"), c.optString("sub_type"), c.optString("message")));
                }
                view.onChannelsLoaded(list);
            }
        });
    }

    @Override
    public void requestCoupons(PaymentInfo payInfo) {
        // The amount is the float's string form (30f gives "30.0"), and that exact text is both
        // sent and signed.
        post("/payapi/coupons", params(appId(payInfo), payInfo.getUid(), "" + payInfo.getAmount()), appKey(payInfo), new Reply() {
            @Override
            public void onData(JSONObject data) {
                List<Coupon> list = new ArrayList<Coupon>();
                JSONArray a = data.optJSONArray("coupons");
                for (int i = 0; a != null && i < a.length(); i++) {
                    JSONObject c = a.optJSONObject(i);
                    // A missing amount or condition gives NaN, which fails every >= comparison in
                    // CouponAdapter, so that coupon is never enabled while a payment is set.
                    list.add(new Coupon(c.optString("id"), c.optString("name"), (float) c.optDouble("amount"), (float) c.optDouble("condition")));
                }
                // rule is "" when absent; PtbPayView's default onCouponsLoaded does nothing unless
                // the view overrides it.
                view.onCouponsLoaded(list, data.optString("rule"));
            }
        });
    }

    @Override
    public void pay(PayChannel channel, PaymentInfo payInfo) {
        order(channel, payInfo, new Reply() {
            @Override
            public void onData(JSONObject data) {
                // The order reply becomes a text message on the view rather than a finished
                // payment.
                view.onPayMessage(unpaidText(data));
            }
        });
    }

    /** The SMS channel: places the order and tells the user on the activity. */
    @Override
    public void startSpPay(final Activity activity, PaymentInfo payInfo, PayChannel channel) {
        order(channel, payInfo, new Reply() {
            @Override
            public void onData(JSONObject data) {
                // The toast uses the activity passed in, but deliver still drops it once the view
                // has been detached.
                Toast.makeText(activity, unpaidText(data), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void detach() {
        // Requests already in flight still complete, but deliver returns early when view is null.
        view = null;
    }

    private void order(PayChannel channel, PaymentInfo payInfo, Reply reply) {
        Map<String, String> p = params(appId(payInfo), payInfo.getUid(), "" + payInfo.getAmount());
        p.put("pay_type", channel.getPayType());
        p.put("sub_type", channel.getSubType());
        // With no coupon an empty coupon_id is sent, and it is still part of the signed string.
        p.put("coupon_id", payInfo.getCoupon() == null ? "" : payInfo.getCoupon().getId());
        // The "" + prefix turns a null product name into the text "null".
        p.put("productname", "" + payInfo.getProductname());
        post("/payapi/order", p, appKey(payInfo), reply);
    }

    private static String unpaidText(JSONObject data) {
        // For example, msg absent, order_id "A1" and amount "30" give "未支付，订单号：A1，金额：30元"; any
        // other missing field becomes empty text.
        return data.optString("msg", "未支付") + "，订单号：" + data.optString("order_id") + "，金额：" + data.optString("amount") + "元";
    }

    private static String appId(PaymentInfo payInfo) {
        // Falls back to AppConfig when the order's app id is null or empty; appKey below does the
        // same.
        return TextUtils.isEmpty(payInfo.getAppId()) ? AppConfig.appId : payInfo.getAppId();
    }

    private static String appKey(PaymentInfo payInfo) {
        return TextUtils.isEmpty(payInfo.getAppKey()) ? AppConfig.appKey : payInfo.getAppKey();
    }

    private static Map<String, String> params(String appId, String uid, String amount) {
        // The TreeMap keeps keys sorted, which fixes the field order in the signed string.
        Map<String, String> p = new TreeMap<String, String>();
        // String.valueOf turns a null id or uid into the text "null", never a null value.
        p.put("appid", String.valueOf(appId));
        p.put("uid", String.valueOf(uid));
        p.put("amount", amount);
        return p;
    }

    private void post(String path, Map<String, String> p, String appKey, final Reply reply) {
        StringBuilder sb = new StringBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            // For example appid=a1, amount=30.0 and uid=u1 join as "amount=30.0&appid=a1&uid=u1",
            // and the app key is then appended with no separator. The signed text holds the raw
            // values, while FormBody URL-encodes them for sending.
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            form.add(e.getKey(), e.getValue());
        }
        // sign is added after the loop, so it is sent but is not itself part of the signed text.
        form.add("sign", CryptoUtils.md5(sb + appKey));
        Logger.log("POST " + path + " " + p);
        Request request = new Request.Builder().url(AppConfig.payServer + path).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, "网络错误，请稍后重试", reply);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's thread: parsing happens here, and only the result is posted to
                // the main thread.
                String body = response.body().string();
                Logger.log(body);
                try {
                    JSONObject json = new JSONObject(body);
                    // A state other than 1, or none, is an error. When data is absent, deliver
                    // hands the Reply an empty object.
                    if (json.optInt("state") == 1) deliver(json.optJSONObject("data"), null, reply);
                    else deliver(null, json.optString("msg", "请求失败"), reply);
                } catch (Exception e) {
                    deliver(null, "服务器返回错误", reply);
                }
            }
        });
    }

    /**
     * Either the error or the data drives the view. view is read on the main thread after the
     * post, so a detach in between silences the reply.
     */
    private void deliver(final JSONObject data, final String error, final Reply reply) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) return;
                try {
                    if (error != null) view.onPayError(error);
                    else reply.onData(data == null ? new JSONObject() : data);
                } catch (Exception e) {
                    // Exceptions from a Reply, or from the view's own callbacks, become this
                    // generic data error.
                    view.onPayError("数据错误");
                }
            }
        });
    }
}
