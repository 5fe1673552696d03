// Stand-in for the Baidu OCR SDK (not served by any registry): only the members this app calls.
package com.baidu.ocr.ui.camera;

import android.content.Context;

/**
 * Loads the on-device card-quality model. The model is part of the vendor's device service; this
 * stand-in only checks that a licence was given and reports an error through the callback if not.
 */
public final class CameraNativeHelper {
    private static final int ERROR_NO_LICENSE = 10;

    private CameraNativeHelper() {
    }

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        if (license == null || license.isEmpty()) {
            callback.onError(ERROR_NO_LICENSE, new IllegalStateException("no OCR licence: get the access token first"));
        }
    }
}
