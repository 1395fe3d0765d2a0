/*
 * Record of one collection entry: ids of the entry, carport and user, the user name, state, times,
 * the seller, and the carport summary as a MyColletionInfo. The ids, user name, state and seller
 * can only be set, while the times and the summary can also be read back.
 */
package com.mivono.parking.bean;

public class MyCollectAllInfo {
    private int id;
    private int carportId;
    private int userId;
    private String userName;
    private String state;
    private String createTime;
    private String updateTime;
    private Seller seller;
    private MyColletionInfo myColletionInfo;

    public void setId(int id) {
        this.id = id;
    }

    public void setCarportId(int carportId) {
        this.carportId = carportId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public MyColletionInfo getMyColletionInfo() {
        return myColletionInfo;
    }

    /**
     * Stores the reference passed in, so a later change to that object, for example through its
     * setState, changes what getMyColletionInfo returns.
     */
    public void setMyColletionInfo(MyColletionInfo myColletionInfo) {
        this.myColletionInfo = myColletionInfo;
    }
}
