// Stand-in for the Ulan Bluetooth/OTG USB key SDK (a hardware key, not served by any registry): only the members this app calls.
package com.lorvatix.mobile.ulantoolkit.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Tells whether data to be signed is an XML transaction document rather than raw bytes. */
public class XMLParser {

    /** True when data is a complete, well-formed XML document (with a root element). */
    public boolean isTransaction(byte[] data) {
        if (data == null || data.length == 0 || !startsWithTag(data)) {
            return false;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), null);
            boolean sawRoot = false;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    sawRoot = true;
                }
            }
            return sawRoot;
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            return false;
        }
    }

    /** Skips a UTF-8 byte order mark and leading whitespace; XML must then start with '<'. */
    private static boolean startsWithTag(byte[] data) {
        int i = 0;
        if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
            i = 3;
        }
        while (i < data.length && (data[i] == ' ' || data[i] == '\t' || data[i] == '\r' || data[i] == '\n')) {
            i++;
        }
        return i < data.length && data[i] == '<';
    }
}
