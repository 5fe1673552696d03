// Stand-in for the CFCA HKE SDK (not served by any registry): only the members this app calls.
package cn.com.cfca.sdk.hke.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outcome of authenticateWithServerSignature.
 * noCertificateReasonCode: 0 = certificate present, 1 = never downloaded, 2 = expired and deleted
 * (3 = local files tampered with, never happens with the in-memory stand-in).
 * pinState: 1 = PIN not set, 2 = PIN set and must be entered (0 = PIN kept on the device, not
 * produced by the stand-in).
 */
public class AuthenticateInfo {
    private final List<CFCACertificate> certificates;
    private final int noCertificateReasonCode;
    private final int pinState;
    private final String pinServerRandom;

    public AuthenticateInfo(List<CFCACertificate> certificates, int noCertificateReasonCode, int pinState,
                            String pinServerRandom) {
        this.certificates = Collections.unmodifiableList(new ArrayList<>(certificates));
        this.noCertificateReasonCode = noCertificateReasonCode;
        this.pinState = pinState;
        this.pinServerRandom = pinServerRandom;
    }

    public List<CFCACertificate> getCertificates() {
        return certificates;
    }

    public int getNoCertificateReasonCode() {
        return noCertificateReasonCode;
    }

    public int getPinState() {
        return pinState;
    }

    public String getPinServerRandom() {
        return pinServerRandom;
    }
}
