// Stand-in for the CFCA HKE SDK (not served by any registry): only the members this app calls.
package cn.com.cfca.sdk.hke.data;

import java.util.Date;

/**
 * A certificate issued by the HKE service. getContentBase64() is the base64 DER of the key's
 * X.509 SubjectPublicKeyInfo (what the app stores as "certPublicKey").
 */
public class CFCACertificate {
    private final String contentBase64;
    private final String subjectDN;
    private final String subjectCN;
    private final Date notBefore;
    private final Date notAfter;

    public CFCACertificate(String contentBase64, String subjectDN, String subjectCN, Date notBefore, Date notAfter) {
        this.contentBase64 = contentBase64;
        this.subjectDN = subjectDN;
        this.subjectCN = subjectCN;
        this.notBefore = new Date(notBefore.getTime());
        this.notAfter = new Date(notAfter.getTime());
    }

    public String getContentBase64() {
        return contentBase64;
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
}
