// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** How the key is reached (withValue returns null for an unknown value). */
public enum ConnectType {
    BLE(0), OTG(1), EMBEDDED_DEVICE(2);

    private final int value;

    ConnectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ConnectType withValue(int value) {
        for (ConnectType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
