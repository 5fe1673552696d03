// Stand-in for Huawei Mobile Services (not served by any registry): only the members this app calls.
// No Huawei server is asked: the token is derived from the app id, scope and package, so it is stable per app.
// Below EMUI 10.0 (system property ro.build.version.emui, e.g. "EmotionUI_9.1.0") getToken answers an empty token,
// as HMS does there: the token comes later through onNewToken.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HmsInstanceId {

    public static final int ERROR_ARGUMENTS_INVALID = 1001;  // this stand-in's own code

    private final String packageName;

    private HmsInstanceId(Context context) {
        this.packageName = context.getPackageName();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(ERROR_ARGUMENTS_INVALID, "appId and scope are required");
        }
        if (android.os.SystemProperties.get("ro.build.version.emui").matches("EmotionUI_\\d(\\..*)?")) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + ":" + scope + ":" + packageName).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
