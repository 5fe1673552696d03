// Stand-in for the EasyPhotos album library (not served by any registry): only the members this app calls.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

/** Album options; start() opens the picker and reports to the callback. */
public final class AlbumBuilder {
    private final Activity activity;
    private final boolean showCamera;
    private final boolean showGif;
    /**
     * Never used in this stub, which loads no thumbnails; the library loads album pictures through
     * this engine.
     */
    private final ImageEngine imageEngine;
    private String fileProviderAuthority;
    private int count = 1;

    AlbumBuilder(Activity activity, boolean showCamera, boolean showGif, ImageEngine imageEngine) {
        this.activity = activity;
        this.showCamera = showCamera;
        this.showGif = showGif;
        this.imageEngine = imageEngine;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    /** Most pictures the user may pick (1 unless set). */
    public AlbumBuilder setCount(int count) {
        this.count = Math.max(1, count);
        return this;
    }

    public void start(SelectCallback callback) {
        EasyPhotosActivity.open(activity, count, showGif, callback);
    }
}
