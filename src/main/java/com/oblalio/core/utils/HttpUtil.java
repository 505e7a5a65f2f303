/*
 * Sends form-encoded POST requests through one shared OkHttpClient, first swapping the host when a
 * server override is set. Each parameter value is turned into a string, and the call is queued
 * asynchronously rather than run on the caller's thread.
 */
package com.oblalio.core.utils;

import com.oblalio.core.common.bean.SdkInfo;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Form POSTs with OkHttp; the callback runs on an OkHttp thread.
 */
public class HttpUtil {

    private static final String HOST = "https://api.sdkhost.example";
    private static HttpUtil sInstance;

    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /** The url with the built-in host replaced by the "server" setting, when one is set. */
    private static String resolve(String url) {
        String server = SdkInfo.getInstance().getServer();
        // Only URLs that start with HOST are rewritten. For example, with a server setting S, HOST
        // followed by /login becomes S followed by /login; other URLs pass through unchanged.
        if (!server.isEmpty() && url.startsWith(HOST)) {
            return server + url.substring(HOST.length());
        }
        return url;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of dropping the
            // field.
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        String target = resolve(url);
        LogUtil.d("post " + target);
        mClient.newCall(new Request.Builder().url(target).post(body.build()).build()).enqueue(callback);
    }
}
