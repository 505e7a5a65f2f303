/*
 * Wraps the account server's HTTP endpoints: initialisation, login, registration, phone binding,
 * identity binding, SMS codes and password recovery. Each public method posts the caller's
 * parameter map through HttpUtil and turns the reply into a call on the given UnionCallBack.
 * Success means HTTP 200, a body that parses as JSON, and a top-level "state" of 1. Any other
 * "state" reports the server's "msg" text. Transport errors, non-200 codes and JSON errors each
 * report a fixed message. activate is the exception: except on a state failure, it sleeps one
 * second and sends the same request again.
 */
package com.oblalio.core.httpServer;

import com.google.gson.Gson;
import com.oblalio.core.common.bean.FeedbackInfo;
import com.oblalio.core.common.bean.InitInfoBean;
import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.core.interfaces.UnionCallBack;
import com.oblalio.core.manager.SdkServiceInfoManager;
import com.oblalio.core.server.login.LoginResponse;
import com.oblalio.core.utils.HttpUtil;
import com.oblalio.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state; every method builds its own URL and anonymous Callback, so calls for
 * different operations can be in flight at once without sharing anything here.
 */
public class AccountHttpHelper {

    /**
     * Lazily filled by getInstance on the first call and reused after that; the private
     * constructor keeps it the only instance created through this class.
     */
    private static AccountHttpHelper sInstance = null;

    private AccountHttpHelper() {

    }

    /**
     * Creates the instance the first time it is asked for and returns that same object on every
     * later call.
     */
    public static AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    /**
     * Sends the initialisation request and only reports back through onSuccess or onFailure once
     * the server answers with a well-formed 200 reply. Network errors, non-200 codes and JSON
     * errors never reach the callback; they loop back into this method after a pause. Only a reply
     * whose "state" is not 1 ends the attempts with onFailure.
     */
    public void activate(Map<String, Object> params, final UnionCallBack<InitInfoBean> unionCallBack) {
        String url = "https://api.sdkhost.example/trackapi/v2/sdkinit";

        // The params map and callback are captured by the anonymous Callback, so every retry
        // resends exactly the same map object; changes the caller makes to it after this call show
        // up in the next attempt.
        HttpUtil.getInstance().post(url, params, new Callback() {
            // Transport-level failure, such as no connection or a timeout. It logs the exception
            // and schedules the next attempt, so the callback gets no failure for this case.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                // retry after a short pause until initialisation succeeds
                try {
                    // The one-second sleep runs on the thread delivering this callback, so it
                    // spaces out retries at about one per second plus the request time. An
                    // interrupt only cuts the pause short and is logged; the retry still happens.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Recursion through a new request, not a loop: this call returns right after
                // handing the request to HttpUtil, and the next outcome arrives in a fresh
                // Callback.
                activate(params, unionCallBack);
            }

            // Handles any reply that reached the server, including error codes; OkHttp calls this
            // rather than onFailure whenever an HTTP response came back.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // OkHttp lets the body be read only once; it is kept in body so it can be both
                // logged and parsed.
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                // Only an exact 200 goes on to JSON parsing; other 2xx codes such as 204 take the
                // same retry branch as 500.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        // A missing or non-numeric "state" makes getInt throw JSONException, which
                        // lands in the catch below and is retried like a malformed body.
                        if(state == 1){
                            LogUtil.d("activate success");
                            // The service block and the three app fields below are read from the
                            // "data" object.
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            // "ctr_service" is optional; when it is absent, nothing is written to
                            // SdkServiceInfoManager and whatever it held before stays in place.
                            JSONObject jData = jsonData.optJSONObject("ctr_service");
                            if (jData != null) {
                                Gson gson = new Gson();
                                // Gson maps the nested JSON onto FeedbackInfo by field name, so
                                // keys that have no matching field are dropped and missing keys
                                // leave the fields at their defaults.
                                FeedbackInfo feedbackInfo = gson.fromJson(jData.toString(), FeedbackInfo.class);
                                // Stored before onSuccess fires, so code running in the success
                                // callback can already read the feedback settings from the
                                // manager.
                                SdkServiceInfoManager.getInstance().setFeedbackInfo(feedbackInfo);
                            }
                            // optString returns an empty string for a missing key, so a reply
                            // without tt_app_id, tt_app_name or tt_channel still succeeds, with
                            // empty fields rather than null.
                            InitInfoBean initInfoBean = new InitInfoBean();
                            initInfoBean.setTt_app_id(jsonData.optString("tt_app_id"));
                            initInfoBean.setTt_app_name(jsonData.optString("tt_app_name"));
                            initInfoBean.setTt_channel(jsonData.optString("tt_channel"));
                            unionCallBack.onSuccess(initInfoBean);
                        }else{
                            // A rejected initialisation is final and is not retried. If "msg" is
                            // missing, getString throws, and the catch below turns the rejection
                            // into a retry.
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        // Covers bodies that are not JSON and any missing required key ("state",
                        // or "msg" on rejection). Both are treated like a transient fault and
                        // retried after the same one-second pause.
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        activate(params, unionCallBack);
                    }
                }else {
                    // For non-200 replies only the HTTP reason phrase is logged; the body has
                    // already been read and logged above, and the request is then retried.
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    LogUtil.d("activate 服务器出错了～");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    activate(params, unionCallBack);
                }
            }
        });
    }


    /**
     * Logs in with an account and password map and, on success, hands back a LoginResponse that
     * pairs the submitted account with the server's one-time authorisation code. Unlike activate,
     * every failure ends the request with exactly one onFailure call and no retry.
     */
    public void login(Map<String, Object> params, final UnionCallBack<LoginResponse> unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/authorize";

        // Every outcome below calls the callback exactly once: one fixed message for transport
        // errors, one for non-200 codes, one for JSON errors, or the server's own "msg" when
        // "state" is not 1.
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                // Only HTTP 200 is examined further; any other status gives the fixed server-error
                // message regardless of the body.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            // getJSONObject throws if "data" is missing or not an object, so a
                            // success state without data is reported as a parse error rather than
                            // as a partial success.
                            JSONObject jsonContent = jsonObject.getJSONObject("data");

                            LoginResponse loginResponse = new LoginResponse();
                            // The account name is echoed from the request, not taken from the
                            // reply. The cast requires params to hold a String (or nothing) under
                            // "login_username"; an absent key gives a null account.
                            loginResponse.setUnionUserAccount((String) params.get("login_username"));
                            // The authorisation code is required: if it is missing, getString
                            // throws, and the caller gets the parse-error message instead of a
                            // LoginResponse.
                            loginResponse.setAuthorizeCode(jsonContent.getString("authorize_code"));
                            LogUtil.d("UnionSDK login onSuccess");
                            unionCallBack.onSuccess(loginResponse);
                        }else{
                            // Server-side rejections such as a wrong password pass the server's
                            // "msg" text straight through to the caller.
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not JSON or "state", "data", "authorize_code"
                        // or "msg" is missing. The caller always gets the same fixed parse-error
                        // text.
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }


    /**
     * Same flow as login, but it posts to the phone-login action of the authorisation endpoint and
     * takes the account from the "phone" parameter.
     */
    public void loginByPhone(Map<String, Object> params, final UnionCallBack<LoginResponse> unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/authorize?_action=login_by_phone";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            JSONObject jsonContent = jsonObject.getJSONObject("data");

                            LoginResponse loginResponse = new LoginResponse();
                            // String.valueOf accepts any value type, so a numeric phone works
                            // here. A missing "phone" key becomes the four-character text "null"
                            // rather than a null account.
                            loginResponse.setUnionUserAccount(String.valueOf(params.get("phone")));
                            loginResponse.setAuthorizeCode(jsonContent.getString("authorize_code"));
                            LogUtil.d("UnionSDK login onSuccess");
                            unionCallBack.onSuccess(loginResponse);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Creates a username/password account. The raw UnionCallBack carries no result, so success is
     * reported as onSuccess(null) and only rejections carry text.
     */
    public void register(Map<String, Object> params, final UnionCallBack unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/users";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            // Nothing from "data" is read on success; the caller has to keep the
                            // credentials it submitted if it needs them.
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            LogUtil.d( "server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Creates an account keyed by phone number through the v2 users endpoint. It follows the same
     * result rules as register: null on success, the server's "msg" on rejection.
     */
    public void registerByPhone(Map<String, Object> params, final UnionCallBack unionCallBack) {

        String url = "https://api.sdkhost.example/userapi/v2/users?_action=user_create_by_phone";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            // As with register, success carries no payload.
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            LogUtil.d( "server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Asks the server to generate a quick account and returns the generated username and password
     * in a UserInfo.
     */
    public void getRegisterInfo(Map<String, Object> params, final UnionCallBack<UserInfo> unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/quickaccount";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // the body carries the generated password, so it is not logged
                String body = response.body().string();
                // The body read above is parsed here but was never logged, unlike in every other
                // method.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            JSONObject jsonContent = jsonObject.getJSONObject("data");
                            UserInfo userInfo = new UserInfo();
                            // Both credentials are required keys; if either is missing, getString
                            // throws and the caller gets the parse-error message instead of a
                            // half-filled UserInfo.
                            userInfo.setUserAccount(jsonContent.getString("login_username"));
                            userInfo.setPassword(jsonContent.getString("login_password"));

                            // The returned UserInfo is the only place the generated password is
                            // exposed, so it is lost if the caller does not store it.
                            unionCallBack.onSuccess(userInfo);
                        }else{
                            String msg = jsonObject.getString("msg");
                            LogUtil.d( "server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Asks whether the user identified by uid already has a phone bound, and answers with a
     * Boolean. The uid goes into the URL path and the params map becomes the POST body.
     */
    public void checkBindTel(Map<String, Object> params, String uid, final UnionCallBack<Boolean> unionCallBack) {
        // String.format inserts uid verbatim, so a null uid becomes the path segment "null", and
        // characters such as "/" or "?" in uid change the URL's structure.
        String url = String.format("https://api.sdkhost.example/userapi/user/%s?_action=phone_is_existed", uid);

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            JSONObject jsonContent = jsonObject.getJSONObject("data");
                            // getBoolean accepts a JSON boolean or the strings "true"/"false". A
                            // missing "is_bind" or any other value throws and is reported as a
                            // parse error, so the callback never receives a guessed false.
                            unionCallBack.onSuccess(jsonContent.getBoolean("is_bind"));
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Binds a phone to the user named in the path; the number and any code are expected in params.
     * Success carries null.
     */
    public void bindTel(Map<String, Object> params, String uid, final UnionCallBack unionCallBack) {
        String url = String.format("https://api.sdkhost.example/userapi/user/%s?_action=phone_bind", uid);

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            // No response data is read; a state of 1 is the whole confirmation.
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Calls the v2 phone_exbind action with no uid in the URL, so whatever identifies the user has
     * to travel in params. Success carries null, and failures follow the shared message rules.
     */
    public void exBindTel(Map<String, Object> params, final UnionCallBack unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/v2/users?_action=phone_exbind";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Calls the phone_disbind action and, on success, returns the "phone_disbind_code" string from
     * the reply's data.
     */
    public void disBindTel(Map<String, Object> params, final UnionCallBack<String> unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/v2/users?_action=phone_disbind";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // optString yields an empty string when the code is absent, so success
                            // can deliver "" here. A missing "data" object, however, still throws
                            // and gives the parse-error message.
                            unionCallBack.onSuccess(jsonData.optString("phone_disbind_code"));
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Submits identity details for the user named in the path; success carries null.
     */
    public void identityBind(Map<String, Object> params, String uid, final UnionCallBack unionCallBack) {
        String url = String.format("https://api.sdkhost.example/userapi/user/%s?_action=identity_bind", uid);

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Requests an SMS verification code from the version-one endpoint with no scene. Success
     * carries null, because the code itself reaches the user by SMS.
     */
    public void requestSMSCode(Map<String, Object> params, final UnionCallBack unionCallBack) {

        String url = "https://api.sdkhost.example/userapi/verifycode";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    // This overload and the scene-based one use a slightly different fixed
                    // server-error text from the other methods, so callers matching on the text
                    // must allow for both.
                    unionCallBack.onFailure("服务器错误～");
                }
            }
        });
    }

    /**
     * Scene-aware variant of requestSMSCode on the v2 endpoint. The scene string selects which
     * flow the code is for, and the result rules are the same as the overload above.
     */
    public void requestSMSCode(String scene, Map<String, Object> params, final UnionCallBack unionCallBack) {

        // scene is inserted into the query string unencoded, so it must already be a valid query
        // value; spaces or "&" would change the parameters sent.
        String url = String.format("https://api.sdkhost.example/userapi/v2/verifycode?_scene=%s", scene);

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器错误～");
                }
            }
        });
    }

    /**
     * Fire-and-forget post with no callback parameter, so the caller cannot learn whether
     * verification passed. The outcome is only written to the log.
     */
    public void checkSMSCode(Map<String, Object> params) {

        String url = "https://api.sdkhost.example/userapi/?";
        // Both outcomes below only log; nothing is returned and no shared state changes.
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport error is logged as a warning and otherwise dropped.
                LogUtil.w(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // Reading the body also closes it, which frees the connection.
                LogUtil.d("response " + "body = " + response.body().string());
            }
        });

    }

    /**
     * Changes the password of the user named in the path, with the old and new values expected in
     * params. Success carries null.
     */
    public void resetPassword(Map<String, Object> params, String uid, final UnionCallBack unionCallBack) {
        String url = String.format("https://api.sdkhost.example/userapi/user/%s?_action=reset_password", uid);

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Starts password recovery through the forgot_password action on the users endpoint. No uid is
     * in the URL, so params must identify the account. Success carries null.
     */
    public void forgetPassword(Map<String, Object> params, final UnionCallBack unionCallBack) {

        String url = "https://api.sdkhost.example/userapi/users?_action=forgot_password";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            LogUtil.d( "server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Calls the find_password action on the same users endpoint as forgetPassword, with the same
     * result rules: null on success and the server's "msg" on rejection.
     */
    public void findPassword(Map<String, Object> params, final UnionCallBack unionCallBack) {
        String url = "https://api.sdkhost.example/userapi/users?_action=find_password";

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            unionCallBack.onSuccess(null);
                        }else{
                            String msg = jsonObject.getString("msg");
                            LogUtil.d( "server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Unlike the other uid-based methods, this one takes uid as the first argument, before params.
     * It fetches the user-centre record for that uid.
     */
    public void getUserCenterInfo(String uid, Map<String, Object> params, final UnionCallBack unionCallBack) {
        // Uses the v2 user path. As in the other formatted URLs, uid is inserted as given, without
        // encoding.
        String url = String.format("https://api.sdkhost.example/userapi/v2/user/%s", uid);

        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        //获取状态码
                        int state = jsonObject.getInt("state");
                        if(state == 1){
                            // The raw "data" JSONObject is handed over without mapping to a bean,
                            // so callers must know its keys and cast the untyped callback's
                            // argument themselves. A missing or non-object "data" gives the
                            // parse-error message instead.
                            unionCallBack.onSuccess(jsonObject.getJSONObject("data"));
                        }else{
                            String msg = jsonObject.getString("msg");
                            LogUtil.d( "server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                }else {
                    String message = response.message();
                    LogUtil.d( "server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }
}
