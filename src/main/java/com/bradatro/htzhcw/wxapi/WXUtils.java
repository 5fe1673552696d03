/*
 * Keeps one IWXAPI for the whole process. It is created on the first getInstance call from the
 * application context, so the contexts of later callers are ignored and no activity is held.
 */
package com.bradatro.htzhcw.wxapi;

import android.content.Context;

import com.bradatro.htzhcw.utils.RequestCode;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The app's one WeChat API handle, made with the app id RequestCode.WXAppKey. */
public class WXUtils {
    private static WXUtils instance;
    private final IWXAPI iwxapi;

    private WXUtils(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), RequestCode.WXAppKey);
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two handles.
     */
    public static synchronized WXUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WXUtils(context);
        }
        return instance;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }
}
