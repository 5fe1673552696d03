/*
 * Measures and empties the app's cache folders. getTotalCacheSize and clearAllCache both start
 * from the internal cache folder and add the external one only while external storage is mounted.
 * Sizes come from a recursive walk that sums file lengths, shown in MB, and deletion walks the
 * same tree depth first. No state is kept between calls, so they can be made in any order.
 */
package com.bradatro.htzhcw.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** The app's cache: its size for display, and clearing it. */
public class CleanDataUtils {

    /** Size of the internal and external cache folders, e.g. "0.00MB" or "1.25MB". */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external folder is read only while storage is mounted; getExternalCacheDir can still
        // return null, which getFolderSize counts as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** Deletes everything inside the internal and external cache folders. */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** Deletes the contents of dir (the folder itself stays). */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Subfolders are emptied before they are deleted because File.delete removes a folder only
        // when it is empty; a failed delete is ignored and that entry simply stays.
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            //noinspection ResultOfMethodCallIgnored
            child.delete();
        }
    }

    /**
     * Returns the length of a plain file or, for a folder, the recursive sum of its children;
     * null, missing or unlistable folders count as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Bytes in MB with two decimals, e.g. 0 gives "0.00MB". */
    public static String getFormatSize(long bytes) {
        // Example: 1310720 bytes / 1048576 is exactly 1.25, while 1000 bytes rounds HALF_UP to
        // 0.00 at two places; toPlainString keeps the trailing zeros and avoids exponent form.
        BigDecimal mb = new BigDecimal(bytes).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP);
        return mb.toPlainString() + "MB";
    }
}
