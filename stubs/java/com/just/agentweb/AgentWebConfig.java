// Stand-in for the AgentWeb library (not served by any registry): only the members this app calls.
package com.just.agentweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;

/** Global WebView settings. */
public final class AgentWebConfig {

    private AgentWebConfig() {
    }

    /**
     * Clears the WebView disk caches: the shared HTTP cache through a WebView (on the main thread),
     * and the app's WebView cache folders.
     */
    public static void clearDiskCache(Context context) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable clearWebView = new Runnable() {
            @Override
            public void run() {
                try {
                    WebView webView = new WebView(app);
                    webView.clearCache(true);
                    webView.destroy();
                } catch (RuntimeException e) {
                    // No WebView provider on this device: only the folders below are cleared.
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clearWebView.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clearWebView);
        }

        File cacheDir = app.getCacheDir();
        if (cacheDir != null) {
            deleteRecursive(new File(cacheDir, "WebView"));
            deleteRecursive(new File(cacheDir, "org.chromium.android_webview"));
        }
        File webviewDir = app.getDir("webview", Context.MODE_PRIVATE);
        String[] cacheNames = {"Cache", "Code Cache", "GPUCache", "Service Worker/CacheStorage",
                "Default/HTTP Cache", "Default/Code Cache", "Default/GPUCache"};
        for (String name : cacheNames) {
            deleteRecursive(new File(webviewDir, name));
        }
    }

    private static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
