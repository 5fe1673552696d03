/*
 * Base activity for screens that host web pages. Each instance adds itself to APP.activities in
 * onCreate and removes itself in onDestroy. initWebSettings gives a WebView the shared settings
 * and default clients. baseUrl is one static value for all instances: the bridge's finish() loads
 * it, and logout resets it.
 */
package com.bradatro.htzhcw.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.utils.RequestCode;

/**
 * Base of the screens that show the web modules. {@link #baseUrl} is the web modules' start page:
 * the bridge's finish() goes back to it, and a screen opened without an address shows it.
 */
public abstract class BaseWebAty extends AppCompatActivity {

    /** The start page of the web modules, from the app's setting (RequestCode.webUrl()). */
    public static String baseUrl = APP.context != null ? RequestCode.webUrl() : null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static initializer runs at class load. If APP.context was still null then, baseUrl
        // stayed null and is filled here on the first create.
        if (baseUrl == null) {
            baseUrl = RequestCode.webUrl();
        }
        // The matching remove happens in onDestroy, so the list holds only activities that have
        // not yet been destroyed.
        APP.activities.add(this);
    }

    /** The settings every web module needs: JavaScript, DOM storage, local files for the PDF viewer. */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Default clients: a plain WebViewClient keeps link navigation inside this WebView instead
        // of handing it to another app, and WebChromeClient gives default handling of page UI
        // callbacks.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list never holds a destroyed activity.
        APP.activities.remove(this);
        super.onDestroy();
    }
}
