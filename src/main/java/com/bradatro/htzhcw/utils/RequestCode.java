/*
 * Holds the fixed WeChat and signing identifiers and builds backend addresses. baseUrl reads the
 * server_url string resource through APP.context on every call, url appends a path to it, and
 * webUrl appends the web modules' start path, so APP.context must be set before any of them runs.
 */
package com.bradatro.htzhcw.utils;

import com.bradatro.htzhcw.APP;
import com.bradatro.htzhcw.R;

/**
 * Addresses and keys of the services the app talks to. The backend's address is one setting,
 * R.string.server_url; everything else is derived from it.
 */
public class RequestCode {
    /** WeChat open platform app id and secret: placeholders, no real key. */
    public static final String WXAppKey = "wx0000000000000000";
    public static final String WXAppSecret = "00000000000000000000000000000000";

    /** SOAP actions of the signing service, appended to the unit's yztUrl. */
    public static final String soapUserAction = "/getUserAutherInfo";
    public static final String soapP1Action = "/getP1SignValue";
    public static final String soapP7Action = "/verifyP7Sign";

    /** The backend, from the app's setting. */
    public static String baseUrl() {
        return APP.context.getString(R.string.server_url);
    }

    /** A backend endpoint, e.g. url("/app/login"). */
    public static String url(String path) {
        // Plain concatenation with no separator added, so the path must carry its own leading
        // slash.
        return baseUrl() + path;
    }

    /** Start page of the web modules. */
    public static String webUrl() {
        return url("/htAppWeb2");
    }
}
