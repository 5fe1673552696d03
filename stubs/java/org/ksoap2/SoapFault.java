// Stand-in for ksoap2-android (not served by any Maven registry): only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 &lt;Fault&gt; returned by the server. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;
    public final String faultactor;
    public final String detail;

    public SoapFault(String faultcode, String faultstring, String faultactor, String detail) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '"
                + faultactor + "' detail: " + detail;
    }
}
