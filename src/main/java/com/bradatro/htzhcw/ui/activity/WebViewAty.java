/*
 * onCreate passes the intent's "url" extra through pageOf and loads the result in a
 * JavaScript-enabled WebView.
 */
package com.bradatro.htzhcw.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bradatro.htzhcw.R;

/**
 * Shows one page: "yhxy" (service agreement) and "yszc" (privacy policy) are the app's own pages
 * in its assets; any other "url" extra is loaded as an address.
 */
public class WebViewAty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageOf(getIntent().getStringExtra("url")));
    }

    static String pageOf(String url) {
        if ("yhxy".equals(url) || "yszc".equals(url)) {
            return "file:///android_asset/" + url + ".html";
        }
        return url == null ? "about:blank" : url;
    }
}
