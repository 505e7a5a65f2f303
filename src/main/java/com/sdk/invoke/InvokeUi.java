/*
 * Starts the SDK's screens. One is the fragment host activity for the login flow, which can carry
 * a user; the other is a web activity pointed at a bundled score-introduction page.
 */
package com.sdk.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblalio.core.common.bean.UserInfo;
import com.oblalio.ui.activity.CommonWebviewActivity;
import com.oblalio.ui2.activity.FragmentContainerActivity;

public class InvokeUi {

    /**
     * 打开登录主界面
     */
    public void invokeMain(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        // A null user is simply left out of the intent.
        if (userInfo != null) {
            intent.putExtra(FragmentContainerActivity.USER_INFO, userInfo);
        }
        start(context, intent);
    }

    /**
     * 打开说明网页 (积分说明)
     */
    public void invokeCommonWebview(Context context, String type) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("ActivityType", type);
        intent.putExtra("type_url", "file:///android_asset/zw_score_intro.html");
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
