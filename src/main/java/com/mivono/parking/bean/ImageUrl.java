/*
 * Read-only pair of an image address and the link that goes with that image.
 */
package com.mivono.parking.bean;

public class ImageUrl {
    private String imgUrl;
    private String linkUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
