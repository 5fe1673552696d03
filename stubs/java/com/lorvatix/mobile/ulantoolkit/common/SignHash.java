// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** Digest used for signing (withValue returns null for an unknown value; the key then uses SHA256). */
public enum SignHash {
    SHA1(1), SHA256(2);

    private final int value;

    SignHash(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SignHash withValue(int value) {
        for (SignHash item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
