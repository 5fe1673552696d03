// Stand-in for the CameraCardCrop library (not served by any registry): only the members this app calls.
package me.zhouzhuo810.cameracardcrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Card-photo screen. A camera is a device, so the "shot" is the image file named with
 * {@link #setSourceImagePath}; it is centre-cropped to ratio_width:ratio_height (no crop when either is
 * 0), saved as JPEG to the IMAGE_PATH extra and returned with RESULT_OK and the saved path under the
 * result extra "IMAGE_PATH". Without a source image, or if it cannot be read or written: RESULT_CANCELED.
 * The look-and-feel extras (percent_large, mask_color, hint_text, ...) have no effect here.
 */
public class CropActivity extends Activity {
    private static String sourceImagePath;

    /** Names the image file the "camera" delivers (null: no picture, the screen cancels). */
    public static void setSourceImagePath(String path) {
        sourceImagePath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String output = intent.getStringExtra("IMAGE_PATH");
        int ratioWidth = intent.getIntExtra("ratio_width", 0);
        int ratioHeight = intent.getIntExtra("ratio_height", 0);
        Bitmap shot = sourceImagePath == null ? null : BitmapFactory.decodeFile(sourceImagePath);
        if (shot == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = centreCrop(shot, ratioWidth, ratioHeight);
        File file = new File(output);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG encoding failed");
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("IMAGE_PATH", file.getAbsolutePath()));
        finish();
    }

    private static Bitmap centreCrop(Bitmap source, int ratioWidth, int ratioHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ratioHeight > (long) height * ratioWidth) {
            cropWidth = (int) Math.max(1, (long) height * ratioWidth / ratioHeight);
        } else {
            cropHeight = (int) Math.max(1, (long) width * ratioHeight / ratioWidth);
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }
}
