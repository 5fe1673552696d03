// Stand-in for the AgentWeb library (not served by any registry): only the members this app calls.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/** A custom layout that holds the WebView of a web page. */
public interface IWebLayout<T extends WebView, V extends ViewGroup> {
    /** The outer layout that is added to the screen. */
    V getLayout();

    /** The WebView inside that layout. */
    T getWebView();
}
