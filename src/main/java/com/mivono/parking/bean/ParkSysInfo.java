/*
 * Serializable description of a parking system: id, name, title, address, city, area, phone,
 * image, opening time and map coordinates. Only the coordinates have setters, so they are the only
 * part that can be replaced after the object is filled. WhiteListInfo holds one of these, so it is
 * serialized together with that entry.
 */
package com.mivono.parking.bean;

import java.io.Serializable;

public class ParkSysInfo implements Serializable {
    private int id;
    private String name;
    private String title;
    private String addr;
    private String city;
    private String area;
    private String phone;
    private String imgUrl;
    private String openTime;
    private String mapLat;
    private String mapLng;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getAddr() {
        return addr;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getPhone() {
        return phone;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getMapLat() {
        return mapLat;
    }

    public void setMapLat(String mapLat) {
        this.mapLat = mapLat;
    }

    public String getMapLng() {
        return mapLng;
    }

    public void setMapLng(String mapLng) {
        this.mapLng = mapLng;
    }
}
