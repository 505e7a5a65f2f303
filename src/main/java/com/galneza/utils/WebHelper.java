package com.galneza.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.galneza.wight.WebDialog;

/** Opens a page in a {@link WebDialog}, the params appended as a query. */
public class WebHelper {
    public static final int TYPE_USER = 0;
    public static final int TYPE_ACCOUNT = 1;
    /**
     * Query names per type, in parameter order; index 1 belongs to TYPE_ACCOUNT.
     */
    private static final String[][] KEYS = {{"uid"}, {"uid", "username", "token"}};
    private final Context context;

    public WebHelper(Context context) {
        this.context = context;
    }

    /** The query names come from {@code type}: TYPE_USER (uid) or TYPE_ACCOUNT (uid, username, token). */
    public WebDialog open(Activity activity, String url, int type, String... params) {
        Uri.Builder b = Uri.parse(url).buildUpon();
        // Any type other than TYPE_ACCOUNT gets the TYPE_USER names.
        String[] keys = KEYS[type == TYPE_ACCOUNT ? 1 : 0];
        // Parameters past the names become p<i>: TYPE_USER with two parameters gives uid and p1; a
        // null parameter is sent empty.
        for (int i = 0; i < params.length; i++)
            b.appendQueryParameter(i < keys.length ? keys[i] : "p" + i, params[i] == null ? "" : params[i]);
        String full = b.build().toString();
        Logger.log("open " + full);
        // Falls back to the constructor's context when no activity is given.
        WebDialog dialog = new WebDialog(activity != null ? activity : context, null, "", null);
        dialog.loadUrl(full);
        dialog.show();
        return dialog;
    }
}
