/*
 * Shows an agreement page bundled in the app's assets inside a WebView. The layout and the WebView
 * id are looked up by name at runtime through UIManager.
 */
package com.oblalio.ui2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.oblalio.core.res.UIManager;
import com.oblalio.ui.base.BaseFragment;

/**
 * 类的介绍：用户协议Fragment，显示SDK assets 中的协议页面
 */
public class ProtocolFragment extends BaseFragment {
    private Context mContext;
    private View view;
    private WebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because the resource lookups in onCreateView and initVariable need a Context.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zw_res2_fragment_protocol"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        // Relies on view having been set by onCreateView; before that, view is still null here.
        webView = (WebView) view.findViewById(UIManager.getID(mContext, "zw_res2_common_webview"));
    }

    @Override
    protected void initView() {
        // Loads from the APK's assets folder, so the page needs no network.
        webView.loadUrl("file:///android_asset/zw_protocol.html");
    }

    @Override
    protected void initListener() {

    }
}
