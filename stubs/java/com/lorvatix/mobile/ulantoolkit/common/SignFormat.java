// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** Signature encoding. P1: base64 of the raw PKCS#1 v1.5 signature (withValue returns null for an unknown value; the key then uses P1). */
public enum SignFormat {
    P1(1);

    private final int value;

    SignFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SignFormat withValue(int value) {
        for (SignFormat item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
