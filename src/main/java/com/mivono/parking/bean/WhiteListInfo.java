/*
 * Serializable whitelist entry for a plate at a park. It holds the address, code, park code,
 * plate, cycle, and the open, start, end and expiry times, a state with its display text, and the
 * owner's id and name. It also holds three nested objects: a Remark, the park's ParkSysInfo and
 * the user's WhiteListUserInfo. Every value is a string. Most fields have both accessors, but
 * createTime, model, phone, startTime, updateTime, userName and whiteListUserInfo can only be set
 * here.
 */
package com.mivono.parking.bean;

import java.io.Serializable;

public class WhiteListInfo implements Serializable {
    private String addr;
    /**
     * isExp is a string flag kept beside expTime, and nothing in the class derives one from the
     * other, so code that changes one must also update the other.
     */
    private String isExp;
    private String code;
    private String createTime;
    private String cycle;
    private String endTime;
    private String id;
    private String model;
    private String openTime;
    private String phone;
    private String parkCode;
    private String expTime;
    private String plateNum;
    private String startTime;
    /**
     * setState does not touch stateStr, so both must be set to keep the display text matching the
     * state.
     */
    private String state;
    private String stateStr;
    private String updateTime;
    private String userId;
    private String userName;
    private Remark remark;
    /**
     * setParkSysInfo keeps the reference without copying it, so later coordinate changes made
     * through the ParkSysInfo setters are also seen here.
     */
    private ParkSysInfo parkSysInfo;
    private WhiteListUserInfo whiteListUserInfo;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIsExp() {
        return isExp;
    }

    public void setIsExp(String isExp) {
        this.isExp = isExp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getParkCode() {
        return parkCode;
    }

    public void setParkCode(String parkCode) {
        this.parkCode = parkCode;
    }

    public String getExpTime() {
        return expTime;
    }

    public void setExpTime(String expTime) {
        this.expTime = expTime;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Remark getRemark() {
        return remark;
    }

    public void setRemark(Remark remark) {
        this.remark = remark;
    }

    public ParkSysInfo getParkSysInfo() {
        return parkSysInfo;
    }

    public void setParkSysInfo(ParkSysInfo parkSysInfo) {
        this.parkSysInfo = parkSysInfo;
    }

    public void setWhiteListUserInfo(WhiteListUserInfo whiteListUserInfo) {
        this.whiteListUserInfo = whiteListUserInfo;
    }

    /**
     * Inner (non-static) class: every Remark holds a hidden reference to the WhiteListInfo that
     * created it. It can therefore only be built through an outer instance, and serializing a
     * Remark also serializes that whole entry.
     */
    public class Remark implements Serializable {
        private String des;
        private String startdate;
        private String enddate;

        public String getDes() {
            return des;
        }

        public String getStartdate() {
            return startdate;
        }

        public String getEnddate() {
            return enddate;
        }
    }
}
