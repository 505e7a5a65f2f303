/*
 * Manages a floating button added to the decor view of the game's activity. setUserInfo inflates
 * and attaches the view once, then shows it; show and hide toggle its visibility, and release
 * detaches it so that the next setUserInfo builds it again. This object is the click listener for
 * the icon, which toggles the menu, and for the two menu entries, which collapse the menu and open
 * their page.
 */
package com.oblalio.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oblalio.core.common.bean.UnionUserInfo;
import com.oblalio.core.res.UIManager;
import com.oblalio.ui.floatview.WelfareActivity;
import com.oblalio.ui2.activity.FragmentCommonContainerActivity;

/**
 * The floating button over the game's activity: its menu opens the welfare page and customer service.
 */
public class UserCenterAdapter implements View.OnClickListener {

    /**
     * Must be an Activity for anything to appear; setUserInfo returns early otherwise.
     */
    private Context mContext;
    /**
     * Set only in setUserInfo, together with menu, icon, gift and feedback; null before that and
     * after release.
     */
    private View floatView;
    private View menu;
    private View icon;
    private View gift;
    private View feedback;

    public UserCenterAdapter(Context context) {
        mContext = context;
    }

    /**
     * Adds the button to the game activity's window once a user is logged in.
     */
    public void setUserInfo(UnionUserInfo unionUserInfo) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mContext;
        // View work runs on the UI thread, so this method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflating only when null makes repeated calls show the existing button instead
                // of adding a second one; the button sits at the start edge, vertically centred.
                if (floatView == null) {
                    floatView = LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "zw_widget_float_view"), null);
                    icon = floatView.findViewById(UIManager.getID(activity, "pj_float_view_icon_imageView"));
                    menu = floatView.findViewById(UIManager.getID(activity, "ll_menu"));
                    gift = floatView.findViewById(UIManager.getID(activity, "ll_gift"));
                    feedback = floatView.findViewById(UIManager.getID(activity, "ll_feedback"));
                    icon.setOnClickListener(UserCenterAdapter.this);
                    gift.setOnClickListener(UserCenterAdapter.this);
                    feedback.setOnClickListener(UserCenterAdapter.this);
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
                }
                showFloatWindow();
            }
        });
    }

    public void showFloatWindow() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloatWindow() {
        if (floatView != null) {
            // Collapses the menu too, so the button comes back closed when it is shown again.
            menu.setVisibility(View.GONE);
            floatView.setVisibility(View.GONE);
        }
    }

    public void release() {
        // Detaches the view from whatever parent holds it; nulling floatView makes show and hide
        // no-ops until setUserInfo attaches a new one.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        if (v == icon) {
            // The icon only toggles the menu; it starts nothing.
            menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        // Any other click collapses the menu before opening a page.
        menu.setVisibility(View.GONE);
        if (v == gift) {
            // Clicks only reach here after setUserInfo has attached the view, which needs an
            // Activity context, so no new-task flag is needed.
            mContext.startActivity(new Intent(mContext, WelfareActivity.class));
        } else if (v == feedback) {
            // Type 13 selects the page in the container activity.
            mContext.startActivity(new Intent(mContext, FragmentCommonContainerActivity.class).putExtra("type", 13));
        }
    }
}
