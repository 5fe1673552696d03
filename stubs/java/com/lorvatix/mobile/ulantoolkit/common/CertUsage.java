// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/** Which certificate slot to read. */
public enum CertUsage {
    Sign, Encrypt
}
