// Stand-in for ksoap2-android (not served by any Maven registry): only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/** Envelope whose body is a SoapObject; the app sets dotNet = false, the only form this stand-in writes. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the response element (for a single "return" child: its SoapPrimitive),
     * or null when the response has none. Throws the fault if the server answered with one.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyIn;
            // With several properties ksoap2 returns all of them in a Vector; here only the first
            // comes back.
            return body.getPropertyCount() == 0 ? null : body.getProperty(0);
        }
        return null;
    }
}
