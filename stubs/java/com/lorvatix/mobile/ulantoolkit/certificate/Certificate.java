// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.certificate;

import java.util.Date;

/**
 * A certificate read from the key. getCertEncode() is the base64 DER of the key's X.509
 * SubjectPublicKeyInfo (what encryptEnvelope takes back as the recipient).
 */
public class Certificate {
    private final String issuerDN;
    private final String subjectDN;
    private final String subjectCN;
    private final Date notBefore;
    private final Date notAfter;
    private final String serialNumber;
    private final String certEncode;

    public Certificate(String issuerDN, String subjectDN, String subjectCN, Date notBefore, Date notAfter,
                       String serialNumber, String certEncode) {
        this.issuerDN = issuerDN;
        this.subjectDN = subjectDN;
        this.subjectCN = subjectCN;
        this.notBefore = new Date(notBefore.getTime());
        this.notAfter = new Date(notAfter.getTime());
        this.serialNumber = serialNumber;
        this.certEncode = certEncode;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public Date getNotBefore() {
        return new Date(notBefore.getTime());
    }

    public Date getNotAfter() {
        return new Date(notAfter.getTime());
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCertEncode() {
        return certEncode;
    }
}
