// Stand-in for Huawei Mobile Services (not served by any registry): only the members this app calls.
package com.huawei.hms.common;

public class ApiException extends Exception {

    private final int statusCode;

    /**
     * The library builds this exception from a Status object; this stub takes the code and the
     * message directly.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
