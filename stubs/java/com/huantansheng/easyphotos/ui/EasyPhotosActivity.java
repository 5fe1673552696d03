// Stand-in for the EasyPhotos album library (not served by any registry): only the members this app calls.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;

/**
 * The album screen: the same minimal picker as the Matisse stand-in (see {@link MatisseActivity},
 * including setSourceDir), but the choice goes to the pending {@link SelectCallback}.
 */
public class EasyPhotosActivity extends MatisseActivity {
    private static final String[] IMAGES = {"jpg", "jpeg", "png", "bmp", "webp"};
    private static final String[] IMAGES_AND_GIF = {"jpg", "jpeg", "png", "bmp", "webp", "gif"};

    /**
     * Only one callback waits at a time, so a second open before the first album closes replaces
     * the first callback, and that first callback is never told anything.
     */
    private static SelectCallback pending;
    private boolean delivered;

    public static void open(Activity from, int count, boolean showGif, SelectCallback callback) {
        pending = callback;
        Intent intent = new Intent(from, EasyPhotosActivity.class);
        intent.putExtra(EXTRA_MAX_SELECTABLE, count);
        intent.putExtra(EXTRA_EXTENSIONS, showGif ? IMAGES_AND_GIF : IMAGES);
        from.startActivity(intent);
    }

    @Override
    protected void onPicked(ArrayList<String> pickedPaths, ArrayList<Uri> pickedUris) {
        ArrayList<Photo> photos = new ArrayList<>();
        for (String path : pickedPaths) {
            photos.add(new Photo(path));
        }
        delivered = true;
        SelectCallback callback = pending;
        pending = null;
        setResult(RESULT_OK);
        finish();
        if (callback != null) {
            // isOriginal is always false in this stub; the library passes whether the user ticked
            // its original-image option.
            callback.onResult(photos, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !delivered && pending != null) {
            SelectCallback callback = pending;
            pending = null;
            callback.onCancel();
        }
    }
}
