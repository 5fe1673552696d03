// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit;

/** Told when a connected key is disconnected. */
public interface DisconnectListener {
    void onDisconnected();
}
