/*
 * Wraps the private "sp" SharedPreferences file for string values. Each getInstance call builds a
 * fresh wrapper over the application context's preferences, writes go out with apply, and reads
 * fall back to an empty string.
 */
package com.bradatro.htzhcw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** String values kept in the app's "sp" preferences. */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /** The preferences are looked up on each call (the framework keeps them), so a new app never sees an old file. */
    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never null.
        return sp.getString(key, "");
    }
}
