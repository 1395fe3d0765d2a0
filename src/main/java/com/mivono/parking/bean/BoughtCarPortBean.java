/*
 * Serializable record of a bought carport: its id, the nested CarportInfo details, its state, its
 * creation and end times, and the seller. Every field except the seller is read-only here, and the
 * seller can only be set.
 */
package com.mivono.parking.bean;

import java.io.Serializable;

public class BoughtCarPortBean implements Serializable {
    private String carportId;
    private CarportInfo carportInfo;
    private String state;
    private String createTime;
    private String endTime;
    private Seller seller;

    public String getCarportId() {
        return carportId;
    }

    public CarportInfo getCarportInfo() {
        return carportInfo;
    }

    public String getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }
}
