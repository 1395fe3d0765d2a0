/*
 * Car park with a distance and a count: title, address, coordinates as strings, description and
 * price text. distance and countNumber are the only fields that can be set, so they can be filled
 * in after the rest; distance has no getter here.
 */
package com.mivono.parking.bean;

public class Park {
    private String title;
    private String addr;
    private String mapLat;
    private String mapLng;
    private String des;
    private String priceDes;
    private String distance;
    private int countNumber;

    public String getTitle() {
        return title;
    }

    public String getAddr() {
        return addr;
    }

    public String getMapLat() {
        return mapLat;
    }

    public String getMapLng() {
        return mapLng;
    }

    public String getDes() {
        return des;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getCountNumber() {
        return countNumber;
    }

    public void setCountNumber(int countNumber) {
        this.countNumber = countNumber;
    }
}
