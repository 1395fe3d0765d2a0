/*
 * Read-only pair of a record id and a plate number.
 */
package com.mivono.parking.bean;

public class ChePai {
    private Long id;
    private String plateNum;

    public Long getId() {
        return id;
    }

    public String getPlateNum() {
        return plateNum;
    }
}
