// Stand-in for the Tencent QQ open SDK (not served by any registry): only the members this app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * Plain stand-in for the QQ client connection. No QQ app is talked to: QQ counts as installed only
 * after a test calls setQQInstalledForTest(true), and startMiniApp only checks its arguments.
 */
public class Tencent {
    /** startMiniApp: the mini app id is empty. */
    private static final int ERROR_MINI_APP_ID_EMPTY = -1;
    /** startMiniApp: QQ is not installed. */
    private static final int ERROR_QQ_NOT_INSTALLED = -2;
    /** startMiniApp: the user has not granted the privacy permission (setIsPermissionGranted). */
    private static final int ERROR_PERMISSION_NOT_GRANTED = -3;
    /** startMiniApp: the mini app id is not all digits. */
    private static final int ERROR_MINI_APP_ID_NOT_DIGIT = -4;

    private static boolean qqInstalled;
    private static boolean permissionGranted;

    private Tencent() {
    }

    /** A new connection for the given QQ app id; the stand-in keeps no per-app state. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests: whether QQ counts as installed (false by default). */
    public static void setQQInstalledForTest(boolean installed) {
        qqInstalled = installed;
    }

    /** Records whether the user agreed to the SDK's privacy terms. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /**
     * Ignores the context and returns the static flag from setQQInstalledForTest, unlike the real
     * SDK, which checks the device for the QQ app.
     */
    public boolean isQQInstalled(Context context) {
        return qqInstalled;
    }

    /**
     * Returns 0 when the mini app could be started, or a negative code: -1 empty mini app id,
     * -2 QQ not installed, -3 permission not granted, -4 mini app id not all digits.
     */
    public int startMiniApp(Activity activity, String miniAppId, String miniAppPath, String miniAppVersion) {
        if (TextUtils.isEmpty(miniAppId)) {
            return ERROR_MINI_APP_ID_EMPTY;
        }
        if (!TextUtils.isDigitsOnly(miniAppId)) {
            return ERROR_MINI_APP_ID_NOT_DIGIT;
        }
        if (!qqInstalled) {
            return ERROR_QQ_NOT_INSTALLED;
        }
        if (!permissionGranted) {
            return ERROR_PERMISSION_NOT_GRANTED;
        }
        return 0;
    }
}
