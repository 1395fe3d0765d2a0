/*
 * Summary of a carport shown in a collection list: id, state, publish type, title, price,
 * availability time, address and image. Price is a double here, unlike the string prices in
 * CarportInfo and CarPort. State is the only field with a setter.
 */
package com.mivono.parking.bean;

public class MyColletionInfo {
    private Long id;
    private String state;
    private String publishType;
    private String title;
    private double price;
    private String effTime;
    private String addr;
    private String imgUrl;

    public Long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPublishType() {
        return publishType;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getEffTime() {
        return effTime;
    }

    public String getAddr() {
        return addr;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
