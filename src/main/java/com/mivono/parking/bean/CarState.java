/*
 * Serializable snapshot of one vehicle's parking state: plate, park name and code, entry date, car
 * type, time spent, state and an int price. Only price has a setter, so it is the one field that
 * can be changed after the object is filled.
 */
package com.mivono.parking.bean;

import java.io.Serializable;

public class CarState implements Serializable {
    private Long id;
    private String state;
    private int price;
    private String parkCode;
    private String plateNum;
    private String parkName;
    private String inDate;
    private String cartype;
    private String spendtime;

    public Long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getParkCode() {
        return parkCode;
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

    public String getCartype() {
        return cartype;
    }

    public String getSpendtime() {
        return spendtime;
    }
}
