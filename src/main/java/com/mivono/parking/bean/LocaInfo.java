/*
 * Read-only map coordinate pair, latitude and longitude, both kept as strings.
 */
package com.mivono.parking.bean;

public class LocaInfo {
    private String mapLat;
    private String mapLng;

    public String getMapLat() {
        return mapLat;
    }

    public String getMapLng() {
        return mapLng;
    }
}
