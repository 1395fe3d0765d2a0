/*
 * Mutable holder for the path of one image to be published.
 */
package com.mivono.parking.bean;

public class PublishImage {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
