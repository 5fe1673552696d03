// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** A key error with a numeric code (shown by the app as hex). */
public class CodeException extends Exception {
    private final int code;

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
