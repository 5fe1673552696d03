// Stand-in for ksoap2-android (not served by any Maven registry): only the members this app calls.
package org.ksoap2;

/** A SOAP envelope: bodyOut is sent, bodyIn holds the parsed response body (or a SoapFault). */
public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    public static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        // ksoap2 also accepts VER10 and VER12; this stub throws for every version but VER11.
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 (SoapEnvelope.VER11) is supported");
        }
        this.version = version;
    }
}
