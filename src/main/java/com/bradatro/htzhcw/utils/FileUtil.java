/*
 * Turns a Bitmap into a single-line base64 JPEG string, checking the input and the encoder's
 * result before it encodes.
 */
package com.bradatro.htzhcw.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Picture encoding for the page.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Encodes a picture as JPEG and returns it as one line of base64 (no line breaks, so it can sit in a
     * JavaScript string).
     *
     * @param quality JPEG quality 0-100
     * @throws IllegalArgumentException when there is no picture (bitmap null, e.g. the file could not be decoded)
     * @throws IllegalStateException    when the encoding fails
     */
    public static String bitmapToJpegBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no picture to encode");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality is clamped to 0-100 because compress rejects values outside that range, e.g.
        // 120 becomes 100 and -5 becomes 0. A false return means nothing usable was written.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out)) {
            throw new IllegalStateException("JPEG encoding failed");
        }
        // NO_WRAP leaves out the line breaks that base64 otherwise inserts every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
