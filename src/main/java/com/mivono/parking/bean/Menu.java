/*
 * Mutable menu item that pairs an image resource id with a title; both fields have a getter and a
 * setter.
 */
package com.mivono.parking.bean;

public class Menu {
    private int img_res;
    private String title;

    public int getImg_res() {
        return img_res;
    }

    public void setImg_res(int img_res) {
        this.img_res = img_res;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
