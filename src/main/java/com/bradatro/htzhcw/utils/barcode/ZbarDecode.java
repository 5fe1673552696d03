/*
 * Loads the native zbar library once, when the class is first used, and exposes one native decode
 * call over raw image bytes, with optional cropping to a region.
 */
package com.bradatro.htzhcw.utils.barcode;

/**
 * 二维码解码类
 */
public class ZbarDecode {

    static {
        System.loadLibrary("zbar");
    }

    /**
     * decode the data
     */
    public native String decode(byte[] data, int width, int height,
                                boolean isCrop, int x, int y, int cwidth, int cheight);

}
