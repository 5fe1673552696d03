// Stand-in for the Umeng share SDK's ContextUtil (not served by any registry): only the members this app calls.
package com.umeng.socialize.utils;

import android.content.Context;

public final class ContextUtil {

    private ContextUtil() {
    }

    /** The running application's package name, or null when no application has been created yet. */
    public static String getPackageName() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : ((Context) app).getPackageName();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
