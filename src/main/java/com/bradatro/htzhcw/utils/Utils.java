/*
 * Gives the file helpers the web bridge's camera features use. getSaveFile names a fixed picture
 * file under the app's private files folder, and fileRead loads a whole file as UTF-8 text.
 */
package com.bradatro.htzhcw.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the web bridge's camera jobs.
 */
public final class Utils {

    private Utils() {
    }

    /** Where the OCR camera writes its picture: pic.jpg in the app's private files folder. */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * Reads a whole text file (UTF-8), e.g. the base64 face image that FaceDetectExpActivity leaves in image.dat.
     *
     * @throws IOException when the file is missing or unreadable
     */
    public static String fileRead(String path) throws IOException {
        File file = new File(path);
        // A directory or a missing path fails here, with a message naming the path, before any
        // stream is opened.
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer starts at the file's size, with a minimum of 32 bytes, so most files fit
            // without regrowth; it still grows if the file turns out longer.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
