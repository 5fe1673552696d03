// Stand-in for ksoap2-android (not served by any Maven registry): only the members this app calls.
package org.ksoap2.serialization;

/** A response element that holds only text; toString() is that text. */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
