// Stand-in for the picture selector library: the kinds of media it picks.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
