// Stand-in for ksoap2-android (not served by any Maven registry): only the members this app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * SOAP 1.1 over HTTP(S) with HttpURLConnection. call() POSTs envelope.bodyOut (a SoapObject) as
 * text/xml with a quoted SOAPAction header, then parses the reply into envelope.bodyIn: the first
 * element of soap:Body as a SoapObject whose children are SoapPrimitive (text-only) or nested
 * SoapObject. A soap:Fault reply is stored in bodyIn and thrown as SoapFault.
 */
public class HttpTransportSE {
    private static final int TIMEOUT_MILLIS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (!(envelope.bodyOut instanceof SoapObject)) {
            throw new IllegalArgumentException("envelope.bodyOut must be a SoapObject");
        }
        byte[] request = writeEnvelope((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // ksoap2 also sends a User-Agent and Accept-Encoding: gzip and unzips gzip replies;
            // this stub does neither.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // Here the action is always put in quotes; ksoap2 sends a given action as it is and
            // only replaces null with two quote marks.
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setRequestProperty("Accept", "text/xml");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] response = readAll(in);
            Object body;
            try {
                body = readEnvelope(response);
            } catch (XmlPullParserException | IOException e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                throw e;
            }
            envelope.bodyIn = body;
            if (body instanceof SoapFault) {
                throw (SoapFault) body;
            }
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    // ---- request ----

    private static String writeEnvelope(SoapObject body) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV_NS)
                .append("\" xmlns:i=\"").append(SoapEnvelope.XSI_NS)
                .append("\" xmlns:d=\"").append(SoapEnvelope.XSD_NS).append("\">");
        sb.append("<v:Header /><v:Body>");
        String ns = body.getNamespace() == null ? "" : body.getNamespace();
        sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
        writeProperties(sb, body);
        sb.append("</n0:").append(body.getName()).append('>');
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            sb.append('<').append(name);
            if (value == null) {
                sb.append(" i:nil=\"true\" />");
                continue;
            }
            sb.append(" i:type=\"d:string\">").append(escape(value.toString()));
            sb.append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- response ----

    private static Object readEnvelope(byte[] xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml), null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV_NS, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (SoapEnvelope.ENV_NS.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.END_TAG) {
                    return new SoapObject(null, null);
                }
                if (SoapEnvelope.ENV_NS.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                    return readFault(parser);
                }
                String ns = parser.getNamespace();
                String name = parser.getName();
                Object value = readValue(parser);
                if (value instanceof SoapObject) {
                    return value;
                }
                return new SoapObject(ns, name);
            }
            skip(parser);
        }
        throw new XmlPullParserException("SOAP envelope has no Body", parser, null);
    }

    /** Reads the element at the current START_TAG: SoapObject if it has child elements, else SoapPrimitive. */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(SoapEnvelope.XSI_NS, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readValue(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        return nil ? null : new SoapPrimitive(ns, name, text.toString());
    }

    private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String code = null;
        String string = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            Object value = readValue(parser);
            String text = value == null ? null : value.toString();
            if ("faultcode".equals(name)) {
                code = text;
            } else if ("faultstring".equals(name)) {
                string = text;
            }
        }
        return new SoapFault(code, string);
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
