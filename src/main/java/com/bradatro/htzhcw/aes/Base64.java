/*
 * Thin static wrapper over android.util.Base64. encode uses NO_WRAP, so the output is one line;
 * for example, 3 bytes give exactly 4 characters. decode uses DEFAULT flags and, like the platform
 * call, throws IllegalArgumentException on malformed input.
 */
package com.bradatro.htzhcw.aes;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) for AESHelper; hands on to
 * android.util.Base64 (java.util.Base64 needs API 26, the app runs from API 21).
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Decodes standard Base64; line breaks and spaces in the input are ignored. */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
