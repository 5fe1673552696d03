/*
 * Test helpers around the local Backend and the Robolectric main looper. start fakes Wi-Fi info
 * and starts the backend on its default port with stubs/backend/data.json, retrying while the port
 * is taken. toast, textIn and pushed read what the app showed or stored. bridge runs a call on a
 * separate thread named JavaBridge, and await spins the looper until a condition holds.
 */
package com.bradatro.htzhcw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in for a test, and waits for the app's answers to arrive. */
public final class TestBackend {
    private TestBackend() {
    }

    public static Backend start() throws Exception {
        // the device is on Wi-Fi (the home tab logs its address)
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        return start(Paths.get("stubs/backend/data.json"));
    }

    /** Starts the backend with that data; another test run on this machine may hold the port a while: wait for it. */
    public static Backend start(java.nio.file.Path data) throws Exception {
        // Retries every 200 ms for up to five minutes. Only a BindException is retried, and once
        // the deadline has passed it is rethrown.
        for (long end = System.currentTimeMillis() + 300_000; ; Thread.sleep(200)) {
            try {
                return Backend.start(Backend.DEFAULT_PORT, data);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** The text of the toast shown last (ToastUtils puts its text into a view of its own). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        // Prefers the text the shadow recorded; when that is null or empty, the toast's own view
        // is searched for its first TextView.
        return text != null && !text.isEmpty() ? text : textIn(t.getView());
    }

    public static String textIn(View v) {
        // Depth first, this returns the first TextView found, even an empty one, and returns null
        // only when the tree has none.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = textIn(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** What the Baidu push stand-in holds for this device: its "tags" or "alias". */
    public static Object pushed(String field) throws ReflectiveOperationException {
        // Reads the named static field by reflection; an unknown name throws NoSuchFieldException.
        java.lang.reflect.Field f = com.baidu.techain.ac.TH.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Calls the bridge as a WebView does: on its own "JavaBridge" thread, never the main one. */
    public static <T> T bridge(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        Thread thread = new Thread(task, "JavaBridge");
        thread.start();
        // join waits for the thread to end, so task.get returns at once. The call's own exception
        // is unwrapped and rethrown when it is an Exception; an Error stays wrapped in the
        // ExecutionException.
        thread.join();
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public static void bridge(Runnable call) throws Exception {
        // Wraps the Runnable as a Callable that returns null, so it goes through the same thread
        // and the same rethrow path.
        bridge(() -> {
            call.run();
            return null;
        });
    }

    /** Runs the main looper until the condition holds (answers come from okhttp threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked in each round, so a condition that never holds fails with an
            // AssertionError after about five seconds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
