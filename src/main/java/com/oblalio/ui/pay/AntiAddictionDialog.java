/*
 * Shows a dialog with cancel and continue buttons before payment. Cancel only closes it. Continue
 * opens the container activity for real-name verification, marked as coming from payment, and then
 * closes. showDialog needs an Activity context, and onClick depends on the button fields that
 * showDialog's runnable assigns.
 */
package com.oblalio.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.oblalio.core.db.UserDao;
import com.oblalio.core.res.UIManager;
import com.oblalio.core.utils.LogUtil;
import com.oblalio.core.utils.UiUtil;
import com.oblalio.ui.floatview.CommonFragmentContainerActivity;

/**
 * 防沉迷dialog
 *
 */
public class AntiAddictionDialog implements View.OnClickListener {
    private Context mContext;
    private Button payCancelBtn, payContinueBtn;
    private Dialog dialog = null;


    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * layout is inflated on the calling thread, and the dialog is built on the UI thread.
     */
    public void showDialog(final Context context) {
        LogUtil.d("AntiAddictionDialog show");
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_dialog_pay_realname"), null);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                // The custom view is installed on the window after show(), once the dialog window
                // exists, which replaces the AlertDialog's default content.
                dialog.getWindow().setContentView(view);

                payCancelBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_pay_cancel"));
                payContinueBtn = (Button) view.findViewById(UIManager.getID(mContext, "zw_res2_btn_pay_continue"));
                // One listener instance serves both buttons and dispatches on the view id in
                // onClick.
                payCancelBtn.setOnClickListener(AntiAddictionDialog.this);
                payContinueBtn.setOnClickListener(AntiAddictionDialog.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        UiUtil.onClick(mContext,v);
        // The ids are compared against the buttons assigned in showDialog's runnable, so a click
        // can only be handled after that runnable has run.
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();
        } else if (id == payContinueBtn.getId()) {
            Intent intent = new Intent(mContext, CommonFragmentContainerActivity.class);
            // The user name is the value UserDao returns for "cur". Real name and ID card are sent
            // empty so the form starts blank, and is_from_pay marks the payment path.
            intent.putExtra("user_name", UserDao.getInstance(mContext).findPassword("cur"));
            intent.putExtra("real_name", "");
            intent.putExtra("id_card", "");
            intent.putExtra("is_from_pay", true);
            intent.putExtra("type", "实名认证");
            mContext.startActivity(intent);
            dialog.dismiss();
        }
    }

}
