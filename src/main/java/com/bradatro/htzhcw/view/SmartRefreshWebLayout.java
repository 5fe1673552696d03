/*
 * Supplies AgentWeb with its page container: the constructor inflates fragment_srl_web once, and
 * the two getters hand out the SmartRefreshLayout as the outer layout and the WebView inside it,
 * so web pages sit under pull-to-refresh.
 */
package com.bradatro.htzhcw.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bradatro.htzhcw.R;

public class SmartRefreshWebLayout implements IWebLayout {

    // 包裹 WebView 的下拉刷新布局
    private SmartRefreshLayout mSmartRefreshWebLayout;
    private WebView mWebView;

    public SmartRefreshWebLayout(Activity activity) {
        View v = View.inflate(activity, R.layout.fragment_srl_web, null);
        mSmartRefreshWebLayout = v.findViewById(R.id.smarkLayout);
        mWebView = mSmartRefreshWebLayout.findViewById(R.id.webView);
    }

    @Override
    public ViewGroup getLayout() {
        return mSmartRefreshWebLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
