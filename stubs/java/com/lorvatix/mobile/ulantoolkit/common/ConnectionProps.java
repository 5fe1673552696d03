// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** What a successful connect reports: the link used and the key's id (ASCII bytes). */
public class ConnectionProps {
    private final ConnectType connectType;
    private final byte[] keyId;

    public ConnectionProps(ConnectType connectType, byte[] keyId) {
        this.connectType = connectType;
        this.keyId = keyId == null ? null : keyId.clone();
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    public byte[] getKeyId() {
        return keyId == null ? null : keyId.clone();
    }
}
