/*
 * Receives the bitmap from the face SDK's detection screen in onDetectCompletion and shrinks it by
 * the SDK's crop setting in scaleToCrop. It then writes it through FileUtil as base64 text to the
 * path given by imageFile, which this screen and the reader share. The result code is the only
 * signal to the caller; the file itself carries the image.
 */
package com.bradatro.htzhcw.ui.activity.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceDetectActivity;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.bradatro.htzhcw.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Face photo screen (started by FaceImpl.getPhoto with request 1002). The face SDK's detection screen takes the
 * face; with its settings (FaceSDKManager's FaceConfig) this scales it to the crop size and leaves it as one line
 * of base64 JPEG in DCIM/image.dat under the app's external files folder, where getMotoHeadPhoto reads it; then it
 * finishes with RESULT_OK. No face, or one that cannot be written: RESULT_CANCELED.
 */
public class FaceDetectExpActivity extends FaceDetectActivity {
    public static final String IMAGE_FILE_NAME = "image.dat";
    private static final int JPEG_QUALITY = 90;

    /** Where the face image is left for getMotoHeadPhoto. */
    public static File imageFile(Activity activity) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), IMAGE_FILE_NAME);
    }

    @Override
    protected void onDetectCompletion(Bitmap shot) {
        // The previous file is removed before anything else, so a cancelled or failed run leaves
        // no file behind for the reader.
        File old = imageFile(this);
        if (old.isFile()) {
            old.delete(); // never hand on an earlier face
        }
        if (shot == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // A missing config gives a crop size of 0, which keeps the shot at full size.
        Bitmap face = scaleToCrop(shot, config == null ? 0 : config.getCropFaceValue());
        try {
            String base64 = FileUtil.bitmapToJpegBase64(face, JPEG_QUALITY);
            File file = imageFile(this);
            File dir = file.getParentFile();
            if (dir != null) {
                // The DCIM folder under the app's external files dir may not exist yet, so it is
                // created before the stream opens.
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(base64.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a failure while encoding also ends with
            // RESULT_CANCELED rather than an exception out of the callback.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /** Scales so the longer side is at most cropSize (no change when cropSize is not set or already fits). */
    private static Bitmap scaleToCrop(Bitmap source, int cropSize) {
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (cropSize <= 0 || longer <= cropSize) {
            return source;
        }
        // For example, 640x480 with crop 320 has a longer side of 640 and a scale of 0.5, giving
        // 320x240. Math.max keeps each side at least 1 pixel: for 1000x2 with crop 100, the short
        // side would otherwise round to 0.
        float scale = (float) cropSize / longer;
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }
}
