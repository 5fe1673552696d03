// Stand-in for the Baidu OCR SDK (not served by any registry): only the members this app calls.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Card camera screen. A camera is a device, so the "photo" is the image file named with
 * {@link #setSourceImagePath}: it is copied to the KEY_OUTPUT_FILE_PATH extra (with its sidecar
 * "&lt;image&gt;.txt", which OCR.recognizeBankCard reads) and RESULT_OK is returned; the result Intent
 * carries KEY_CONTENT_TYPE only, the app reads the photo from the path it gave. No source image or a
 * failed copy: RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";

    private static String sourceImagePath;

    /** Names the image file the "camera" delivers (null: no picture, the screen cancels). */
    public static void setSourceImagePath(String path) {
        sourceImagePath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String output = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        File source = sourceImagePath == null ? null : new File(sourceImagePath);
        if (source == null || !source.isFile() || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File target = new File(output);
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            File sidecar = new File(source.getPath() + ".txt");
            File targetSidecar = new File(output + ".txt");
            if (sidecar.isFile()) {
                Files.copy(sidecar.toPath(), targetSidecar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.deleteIfExists(targetSidecar.toPath());
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_CONTENT_TYPE, getIntent().getStringExtra(KEY_CONTENT_TYPE));
        setResult(RESULT_OK, data);
        finish();
    }
}
