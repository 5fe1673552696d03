/*
 * compress drives a fixed pipeline. decode samples large pictures down by powers of two, and
 * upright applies the EXIF rotation. encodeUnder then lowers quality, and scale after that, until
 * the JPEG fits the byte limit, and nextName builds a unique output name. Any step that cannot
 * finish makes compress return the input file unchanged. The only shared state is the static
 * counter, bumped under the class lock so that concurrent instances still get distinct names.
 */
package com.bradatro.htzhcw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks pictures before they go to the page: the picture is decoded (turned upright per its EXIF
 * orientation), re-encoded as JPEG with falling quality and, while that is not enough, scaled down, until it
 * fits the size asked for; the result is written as a new file in the folder given.
 */
public class PictureProcessor {
    /** Larger pictures are sampled down on decoding (memory). */
    private static final int MAX_DECODE_SIDE = 4096;
    /**
     * Quality tries 90, 80, 70, 60, 50, 40 and 30, so there are seven encodes per size before the
     * picture is scaled.
     */
    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 30;
    private static final int QUALITY_STEP = 10;
    /**
     * Each scaling step keeps at most 80% of each side, about 64% of the area.
     */
    private static final float SCALE_STEP = 0.8f;
    /**
     * Smallest side allowed after scaling; below it the last encoding is kept even if it is over
     * the limit.
     */
    private static final int MIN_SIDE = 16;

    /**
     * Shared by every instance; read and incremented only under the PictureProcessor.class lock in
     * nextName.
     */
    private static int counter;

    private final String prefix;

    /**
     * @param prefix put before the names of the files written ("" for none)
     */
    public PictureProcessor(String prefix) {
        // A null prefix is treated as "" so that names never begin with "null".
        this.prefix = prefix == null ? "" : prefix;
    }

    /**
     * @param file  the picture
     * @param dir   the folder for the result (created if missing; with or without a trailing separator)
     * @param maxKB the most the result may weigh, in KB
     * @return the compressed JPEG; the input file itself when it is not a picture that can be decoded or the
     * result cannot be written
     */
    public File compress(File file, String dir, int maxKB) {
        // Null, missing or folder inputs are handed back as given.
        if (file == null || !file.isFile()) {
            return file;
        }
        Bitmap bitmap = decode(file);
        if (bitmap == null) {
            return file;
        }
        bitmap = upright(bitmap, file);
        // maxKB below 1 is raised to 1, so the limit is at least 1024 bytes; e.g. 200 gives 204800
        // bytes. The multiplication is done in long.
        long maxBytes = Math.max(1, maxKB) * 1024L;
        byte[] jpeg = encodeUnder(bitmap, maxBytes);
        // Null only when the very first compress call fails.
        if (jpeg == null) {
            return file;
        }
        File outDir = new File(dir);
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            return file;
        }
        File out = new File(outDir, nextName(file));
        // A write error returns the input file instead of the output.
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(jpeg);
        } catch (IOException e) {
            return file;
        }
        return out;
    }

    /**
     * Returns the first encoding within maxBytes. When no size fits, it returns the quality-30
     * encoding of the last size tried. If a later compress fails, the previous encoding is
     * returned even when it is over the limit.
     */
    private byte[] encodeUnder(Bitmap bitmap, long maxBytes) {
        Bitmap current = bitmap;
        byte[] best = null;
        while (true) {
            for (int quality = START_QUALITY; quality >= MIN_QUALITY; quality -= QUALITY_STEP) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (!current.compress(Bitmap.CompressFormat.JPEG, quality, bos)) {
                    return best;
                }
                best = bos.toByteArray();
                if (best.length <= maxBytes) {
                    return best;
                }
            }
            // even the lowest quality is too big: shrink by about the area still in excess (at least by SCALE_STEP)
            float scale = (float) Math.min(SCALE_STEP, Math.sqrt((double) maxBytes / best.length));
            int w = Math.round(current.getWidth() * scale);
            int h = Math.round(current.getHeight() * scale);
            // Example: 3000x18 at scale 0.8 becomes 2400x14, which is under MIN_SIDE, so the loop
            // stops.
            if (w < MIN_SIDE || h < MIN_SIDE) {
                return best; // as small as it sensibly gets
            }
            // Each step scales the previous, already scaled bitmap, so the factors compound;
            // filtering smooths the result.
            current = Bitmap.createScaledBitmap(current, w, h, true);
        }
    }

    /**
     * Takes two passes: the first reads only the width and height, without pixels. For an
     * unreadable file the bounds stay 0, sample stays 1 and the second decode returns null.
     */
    private static Bitmap decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sample = 1;
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            // sample doubles until the longer side divided by it is at most 4096; e.g. 10000 px
            // tries 2 (5000, still too big) and then 4 (2500).
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Only the 90, 180 and 270 degree orientations are applied; mirrored or unknown values, and
     * any error while reading, leave the picture as decoded.
     */
    private static Bitmap upright(Bitmap bitmap, File file) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            // no EXIF: take the picture as it is
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new, rotated bitmap; for 90 and 270 the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Example: prefix "img_" and source "IMG_1.jpeg" give "img_IMG_1_<millis>_3.jpg". A dot at
     * index 0, as in ".hidden", stays part of the name. The time plus the counter keep names apart
     * within the same millisecond.
     */
    private String nextName(File source) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int n;
        synchronized (PictureProcessor.class) {
            n = ++counter;
        }
        return prefix + name + "_" + System.currentTimeMillis() + "_" + n + ".jpg";
    }
}
