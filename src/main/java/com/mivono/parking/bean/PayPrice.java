/*
 * Read-only payment amount for a park: the record id, the total price as an int, the park code and
 * the creation time.
 */
package com.mivono.parking.bean;

public class PayPrice {
    private Long id;
    private int totalPrice;
    private String parkCode;
    private String createTime;

    public Long getId() {
        return id;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public String getParkCode() {
        return parkCode;
    }

    public String getCreateTime() {
        return createTime;
    }
}
