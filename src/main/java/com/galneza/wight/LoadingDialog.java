/*
 * Builds a dialog in code: a vertical column holding a spinner, white message text and a
 * horizontal progress bar on a dark translucent background. Only one indicator shows at a time:
 * the spinner by default, the bar after setShowProgress(true).
 */
package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A message with a spinner, or with a progress bar (0–100). */
public class LoadingDialog extends Dialog {
    private final TextView messageView;
    private final ProgressBar spinner;
    private final ProgressBar bar;

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xEE333333);
        root.setPadding(40, 30, 40, 30);
        spinner = new ProgressBar(context);
        root.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setText(message);
        root.addView(messageView);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 makes setProgress take a percent; ProgressBar clamps values outside 0..100.
        bar.setMax(100);
        bar.setVisibility(View.GONE);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setShowProgress(boolean show) {
        // Swaps the two indicators, so setProgress has no visible effect until this is called with
        // true.
        bar.setVisibility(show ? View.VISIBLE : View.GONE);
        spinner.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setProgress(int percent) {
        bar.setProgress(percent);
    }
}
