// Stand-in for the BaseOkHttp library (not served by any registry): only the members this app calls.
package com.kongzue.baseokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.listener.ResponseListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Sends a JSON body with OkHttp and hands the answer back on the main thread. */
public final class JsonRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    private JsonRequest() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * POSTs json to url asynchronously. A 2xx answer gives onResponse(body, null); a network
     * error or any other status gives onResponse(null, error).
     */
    public static void POST(Context context, String url, String json, final ResponseListener listener) {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, json == null ? "" : json))
                    .build();
        } catch (IllegalArgumentException e) {
            deliver(listener, null, e);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        deliver(listener, text, null);
                    } else {
                        deliver(listener, null, new IOException("HTTP " + response.code() + " " + response.message()));
                    }
                } catch (IOException e) {
                    deliver(listener, null, e);
                }
            }
        });
    }

    private static void deliver(final ResponseListener listener, final String body, final Exception error) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(body, error);
            }
        });
    }
}
