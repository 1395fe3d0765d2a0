// Stand-in for the Baidu location SDK: one location result with its type, position and address.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float direction;
    private final Address address;
    private final String district;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, float direction,
               String address, String district, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        this.address = new Address(address);
        this.district = district;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getFloor() {
        // Always null in this stub, where the Baidu SDK can give the floor of an indoor location
        // result.
        return null;
    }
}
