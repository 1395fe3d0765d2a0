/*
 * Write-only holder for a user's plate record: ids, user name, plate, creation time and a list of
 * CarState entries. It has setters but no getters, so nothing held here can be read back through
 * this class.
 */
package com.mivono.parking.bean;

import java.util.ArrayList;

public class CarStateModel {
    private int id;
    private int userId;
    private String userName;
    private String plateNum;
    private String createTime;
    private ArrayList<CarState> carStateModels;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Keeps the list reference it is given rather than a copy, so later changes to that list also
     * show here.
     */
    public void setCarStateModels(ArrayList<CarState> carStateModels) {
        this.carStateModels = carStateModels;
    }
}
