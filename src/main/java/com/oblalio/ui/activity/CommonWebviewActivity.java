/*
 * Shows one web page, with the title from the ActivityType extra and the URL from type_url. When
 * started with is_pay set, leaving through finish reports a failure once to
 * UnionSDK.sPayInnerCallback. The back key first walks back through the page history and closes
 * the screen only when there is none.
 */
package com.oblalio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.oblalio.core.UnionSDK;
import com.oblalio.core.res.UIManager;
import com.oblalio.ui.base.BaseActivity;

/**
 * 通用网页界面, 也是支付页面 (is_pay)
 */
public class CommonWebviewActivity extends BaseActivity {

    private TextView title;
    private View btn_back;
    private WebView webView;
    private boolean isPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why initView runs right
        // after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        // initVariable uses the views that initView finds, so these two calls must keep this
        // order.
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(UIManager.getLayout(this, "zw_activity_common_webview"));
        title = (TextView) findViewById(UIManager.getID(this, "zw_float_btn_account_title"));
        btn_back = findViewById(UIManager.getID(this, "zw_float_btn_account_back"));
        webView = (WebView) findViewById(UIManager.getID(this, "zw_common_webview"));
    }

    @Override
    protected void initVariable() {
        isPay = getIntent().getBooleanExtra("is_pay", false);
        title.setText(getIntent().getStringExtra("ActivityType"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("type_url"));
    }

    @Override
    protected void initListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The page cannot confirm a payment, so the game always hears that it was not paid.
        if (isPay && UnionSDK.sPayInnerCallback != null) {
            // Cleared before reporting, so a second call to finish cannot report twice.
            isPay = false;
            UnionSDK.sPayInnerCallback.onFailure("支付未完成");
        }
        super.finish();
    }
}
