// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** Symmetric algorithm of a digital envelope. AES: AES-128-CBC (withValue returns null for an unknown value; the key then uses AES). */
public enum SymAlg {
    AES(1);

    private final int value;

    SymAlg(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SymAlg withValue(int value) {
        for (SymAlg item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
