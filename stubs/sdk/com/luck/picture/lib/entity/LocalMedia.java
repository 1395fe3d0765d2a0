// Stand-in for the picture selector library: a picked picture, as a local file.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        // Same as getPath here; the library returns the compressed copy's path.
        return path;
    }
}
