/*
 * Resolves a Uri to a file path in three steps. A file Uri, or one without a scheme, gives its
 * path directly. A content Uri is asked for its _data column, and failing that its content is
 * streamed into the app's cache folder under the provider's display name. The two public methods
 * share these helpers and differ only in whether a _data path must also be readable. The singleton
 * holds no state.
 */
package com.bradatro.htzhcw.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path behind a file:// or content:// Uri (for example a PDF opened from another app).
 * When a content Uri has no readable path, its content is copied into the cache folder and that
 * copy's path is returned.
 */
public class RealPathFromUriUtils {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static RealPathFromUriUtils instance;

    public static synchronized RealPathFromUriUtils getInstance() {
        if (instance == null) {
            instance = new RealPathFromUriUtils();
        }
        return instance;
    }

    /** Android N and later: content Uris are copied to the cache folder when they name no file. */
    public String getFilePathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A scheme-less Uri is taken as a plain path, e.g. "/x/a.pdf" parsed as a Uri returns
        // "/x/a.pdf".
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        // The _data path is used only when this app can read it; otherwise the content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /** Before Android N: the _data column names the file; otherwise the content is copied. */
    public String getFilePathForN(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = queryDataColumn(context, uri);
        // Any non-empty _data value is returned here without checking that the file can be read.
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the _data value of the first row, or null when there is no row, no such column, or
     * the query throws.
     */
    private String queryDataColumn(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // The provider has no _data column or refuses the query.
        }
        return null;
    }

    /**
     * Tries the provider's display name, then the last path segment, then "file_" plus the current
     * time in milliseconds, so a name is always produced.
     */
    private String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // fall back to the Uri's last segment
        }
        String last = uri.getLastPathSegment();
        return TextUtils.isEmpty(last) ? "file_" + System.currentTimeMillis() : last;
    }

    private String copyToCache(Context context, Uri uri) {
        // Separators are replaced so the name stays a single file in the cache folder; a later
        // copy with the same name overwrites the earlier one.
        String name = displayName(context, uri).replace(File.separatorChar, '_');
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream returns null before any file is created.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return null;
        }
    }
}
