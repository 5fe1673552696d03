// Stand-in for the Baidu face SDK's detection screen (not served by any registry) and the camera it drives (a
// device): the "shot" is the image file a run names with setSourceImagePath. Only what the app uses.
package com.baidu.idl.face.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

/** Detects the face as the screen opens and hands it to the app's subclass. */
public abstract class FaceDetectActivity extends Activity {
    private static String sourceImagePath;

    /** Names the image file the camera delivers (null: no picture). */
    public static void setSourceImagePath(String path) {
        sourceImagePath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDetectCompletion(sourceImagePath == null ? null : BitmapFactory.decodeFile(sourceImagePath));
    }

    /** The face the camera took, or null when no face could be taken. */
    protected abstract void onDetectCompletion(Bitmap face);
}
