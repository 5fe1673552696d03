/*
 * Fetches one URL on a new background thread through a shared OkHttpClient and streams the body
 * into a file named after the URL's last path segment. A caller takes the singleton from get() and
 * calls download. The listener then receives progress values and finally one of onDownloadSuccess
 * or onDownloadFailed. A URL the request builder rejects fails at once on the caller's thread,
 * before any thread starts. Any later error, including one thrown by the listener's progress
 * callback, deletes the partly written file before onDownloadFailed.
 */
package com.bradatro.htzhcw.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file into a folder with okhttp3. Each download runs on its own thread, and the
 * listener is called on that thread (callers switch to the main thread themselves).
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    /**
     * One client serves every download, so OkHttp can reuse its connections; it allows 15 s to
     * connect and 60 s between reads.
     */
    private final OkHttpClient okHttpClient;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized lazy creation keeps a single instance even when the first calls come from
     * several threads.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url     the file's address
     * @param saveDir the folder the file goes to (made if missing)
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL, so that case is reported synchronously, before the thread starts.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e);
            return;
        }
        new Thread(() -> {
            File file = null;
            // try-with-resources closes the response, and with it the body, on every path out of
            // this block.
            try (Response response = okHttpClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download failed: HTTP " + response.code());
                }
                File dir = new File(saveDir);
                // An existing folder is reused; mkdirs also creates any missing parent folders.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // file is assigned only here, so an error before this point leaves nothing for the
                // catch block to delete.
                file = new File(dir, getNameFromUrl(url));
                // contentLength is -1 when the server sends no length; progress is then not
                // reported during the copy.
                long total = body.contentLength();
                long sum = 0;
                int lastProgress = -1;
                byte[] buf = new byte[8192];
                try (InputStream is = body.byteStream(); OutputStream fos = new FileOutputStream(file)) {
                    for (int len; (len = is.read(buf)) != -1; ) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Integer percent, e.g. 4096 of 10000 bytes gives 40. Only changed
                            // values are passed on, so each percent reaches the listener at most
                            // once instead of once per 8 KB buffer.
                            int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                }
                // With an unknown length the only progress call is a final 100 after the copy has
                // finished.
                if (total <= 0) {
                    listener.onDownloading(100);
                }
            } catch (Exception e) {
                // Removes the partly written file so that a failed download leaves nothing behind.
                if (file != null) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
                listener.onDownloadFailed(e);
                return;
            }
            // Reached only after both streams are closed, so the file is complete on disk.
            listener.onDownloadSuccess(file);
        }, "download").start();
    }

    /** The last path segment of the address, or "download" when it has none. */
    static String getNameFromUrl(String url) {
        // Example: a URL ending in /a/b/report.pdf?x=1 gives report.pdf, because the query is not
        // part of the segment. The segment comes back decoded, so separators are replaced to keep
        // the file inside saveDir.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return "download";
        }
        return name.replace(File.separatorChar, '_');
    }

    /**
     * onDownloading may be called many times, followed by a single onDownloadSuccess or
     * onDownloadFailed.
     */
    public interface OnDownloadListener {
        /** The file was saved. */
        void onDownloadSuccess(File file);

        /** @param progress 0-100 */
        void onDownloading(int progress);

        /**
         * Receives the exception as thrown: IllegalArgumentException for a bad URL, IOException
         * for a non-success status, a missing body or a folder that cannot be created, or whatever
         * the network, the file or the listener raised.
         */
        void onDownloadFailed(Exception e);
    }
}
