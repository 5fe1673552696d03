// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.common;

/**
 * One signing request. When externHash is true, data is a digest computed elsewhere with hash
 * (20 bytes for SHA1, 32 for SHA256) and is signed as such.
 */
public class SignParams {
    private final CertType certType;
    private final SignHash hash;
    private final String pin;
    private final byte[] data;
    private final SignFormat format;
    private final boolean externHash;

    public SignParams(CertType certType, SignHash hash, String pin, byte[] data, SignFormat format, boolean externHash) {
        this.certType = certType;
        this.hash = hash;
        this.pin = pin;
        this.data = data == null ? null : data.clone();
        this.format = format;
        this.externHash = externHash;
    }

    public CertType getCertType() {
        return certType;
    }

    public SignHash getHash() {
        return hash;
    }

    public String getPin() {
        return pin;
    }

    public byte[] getData() {
        return data == null ? null : data.clone();
    }

    public SignFormat getFormat() {
        return format;
    }

    public boolean isExternHash() {
        return externHash;
    }
}
