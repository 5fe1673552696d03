// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** Key/certificate algorithm (withValue returns null for an unknown value; the key then uses RSA2048). */
public enum CertType {
    RSA2048(1);

    private final int value;

    CertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CertType withValue(int value) {
        for (CertType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
