// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): only the members this app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

/** Holds the app's iFlytek app id; recognisers and synthesizers only work once it has been created. */
public class SpeechUtility {

    private static SpeechUtility utility;

    private final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    /** params is "key=value" pairs separated by commas and must contain appid; returns null otherwise. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        if (params != null) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "appid".equals(pair.substring(0, eq).trim())) {
                    appId = pair.substring(eq + 1).trim();
                }
            }
        }
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        utility = new SpeechUtility(appId);
        return utility;
    }

    static synchronized boolean isCreated() {
        return utility != null;
    }
}
