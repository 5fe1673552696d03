// Stand-in for the CFCA HKE SDK (not served by any registry): only the members this app calls.
package cn.com.cfca.sdk.hke;

/**
 * An HKE failure. The message reads "[0xCODE]text": the app cuts toString() after the first ']'
 * to show only the text.
 */
public class HKEException extends Exception {
    public HKEException(int code, String message) {
        super(String.format("[0x%x]%s", code, message));
    }
}
