// Stand-in for the EasyPhotos album library (not served by any registry): only the members this app calls.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

/** Entry point: EasyPhotos.createAlbum(...)...start(callback). */
public final class EasyPhotos {
    private EasyPhotos() {
    }

    /**
     * @param showCamera kept for the caller; this stand-in has no camera entry (a camera is a device)
     * @param showGif    whether GIF files are listed
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean showCamera, boolean showGif,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, showCamera, showGif, imageEngine);
    }
}
