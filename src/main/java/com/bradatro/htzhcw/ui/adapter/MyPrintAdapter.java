/*
 * Hands the Android print framework the PDF at pdfPath unchanged. onLayout only checks that the
 * file exists and describes it as a document of unknown page count. onWrite copies every byte,
 * whatever pages asks for, and reports ALL_PAGES.
 */
package com.bradatro.htzhcw.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file as it is: the file's bytes are the print document.
 */
public class MyPrintAdapter extends PrintDocumentAdapter {

    private final Context context;
    private final String pdfPath;

    public MyPrintAdapter(Context context, String pdfPath) {
        this.context = context;
        this.pdfPath = pdfPath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        File file = new File(pdfPath);
        if (!file.isFile()) {
            callback.onLayoutFailed("file not found: " + pdfPath);
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // Layout counts as changed whenever the attributes differ. On the first layout
        // oldAttributes is null, so equals returns false and a change is reported.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream input = new FileInputStream(pdfPath);
             OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1, checking cancellation before each chunk
            // so a cancelled job stops without reporting finished.
            for (int n; (n = input.read(buf)) > 0; ) {
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                output.write(buf, 0, n);
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // A missing file or a failing descriptor arrives here and becomes the failure message.
            callback.onWriteFailed(e.toString());
        }
    }
}
