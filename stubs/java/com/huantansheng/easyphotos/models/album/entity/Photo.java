// Stand-in for the EasyPhotos album library (not served by any registry): only the members this app calls.
package com.huantansheng.easyphotos.models.album.entity;

/** One picked picture. */
public class Photo {
    /**
     * Only the path is kept here; the library's Photo also carries the uri, name, size and
     * dimensions.
     */
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
