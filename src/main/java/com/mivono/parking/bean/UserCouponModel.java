/*
 * Serializable user coupon: id, amount, used flag, state and end time, all as strings. Only state
 * can be changed after the object is filled, through setState.
 */
package com.mivono.parking.bean;

import java.io.Serializable;

public class UserCouponModel implements Serializable {
    private String id;
    private String amount;
    private String isUsed;
    private String state;
    private String endTime;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEndTime() {
        return endTime;
    }
}
