/*
 * Read-only record of one entry and exit of a car at a park: the plate, the park name, the in and
 * out dates, the creation time and the charged price as an int.
 */
package com.mivono.parking.bean;

public class CarsInOutRecordsInfo {
    private Long id;
    private String plateNum;
    private String parkName;
    private String inDate;
    private String outDate;
    private int price;
    private String createTime;

    public Long getId() {
        return id;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getParkName() {
        return parkName;
    }

    public String getInDate() {
        return inDate;
    }

    public String getOutDate() {
        return outDate;
    }

    public int getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }
}
