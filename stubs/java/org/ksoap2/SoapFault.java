// Stand-in for ksoap2-android (not served by any Maven registry): only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 &lt;Fault&gt; returned by the server. */
public class SoapFault extends IOException {
    /**
     * Unlike ksoap2's SoapFault, no faultactor or detail.
     */
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
