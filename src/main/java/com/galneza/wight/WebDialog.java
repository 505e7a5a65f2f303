/*
 * Builds in code a dialog with a coloured title bar, holding a title and a close label, and a
 * WebView filling the rest. HTML passed to the constructor is loaded at once; otherwise the
 * content comes from loadUrl. Every dismissal of the dialog ends in the optional close listener.
 */
package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galneza.utils.ResourceUtil;

/** A dialog with a title bar and a WebView showing HTML text or a page. */
public class WebDialog extends Dialog {
    public interface OnCloseListener {
        void onClose(WebDialog dialog);
    }

    private final WebView webView;

    public WebDialog(Context context, String html, String title, final OnCloseListener listener) {
        // The style resource is looked up by name at runtime.
        super(context, ResourceUtil.getIdentifier(context, "Sj_MyDialog", "style"));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFFF8800);
        bar.setPadding(24, 16, 24, 16);
        final TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        // Zero width with weight 1 lets the title take all the space the close label leaves.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(16);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the dismiss listener below, so the close listener
                // runs.
                dismiss();
            }
        });
        bar.addView(close);
        root.addView(bar);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Only fills an empty title, so passing "" shows the page's own title, while a
                // given title is kept.
                if (titleView.getText().length() == 0) titleView.setText(pageTitle);
            }
        });
        // A null base URL loads the HTML with no origin to resolve relative links against.
        if (html != null) webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Height 0 with weight 1 makes the WebView fill the space below the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 90% of the screen width by 70% of its height; on a 1080×1920 screen that is 972×1344
        // pixels.
        setContentView(root, new ViewGroup.LayoutParams(dm.widthPixels * 9 / 10, dm.heightPixels * 7 / 10));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, not only on a click of the close label.
                if (listener != null) listener.onClose(WebDialog.this);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
