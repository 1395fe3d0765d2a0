/*
 * Serializable full description of a carport: owner, title, code, parking-system code and address,
 * pricing as a price, a per-minute price and a maximum amount, model, availability and open times,
 * location, description, counters and images. It is the nested detail held by BoughtCarPortBean.
 * Prices and times are strings, and only collectNum and visits are ints. Every field is read-only
 * here.
 */
package com.mivono.parking.bean;

import java.io.Serializable;
import java.util.List;

public class CarportInfo implements Serializable {
    private Long id;
    private String userId;
    private String userName;
    private String title;
    private String code;
    private String parkCode;
    /**
     * price, minutePrice and maxAmount are all strings, so comparing or adding them needs parsing
     * first.
     */
    private String price;
    private String minutePrice;
    private String maxAmount;
    private String model;
    private String effTime;
    private String openTime;
    private String createTime;
    private String updateTime;
    private String city;
    private String area;
    private String parkSysAddr;
    private String addr;
    private String des;
    private int collectNum;
    private int visits;
    /**
     * A single image is kept in imgUrl and a list in imgs; nothing here keeps the two in step.
     */
    private String imgUrl;
    /**
     * The declared List type is not Serializable, so serializing an instance only succeeds if the
     * list held at run time is a serializable implementation such as ArrayList.
     */
    private List<String> imgs;
    private String state;
    private String publishType;

    public Long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getParkCode() {
        return parkCode;
    }

    public String getPrice() {
        return price;
    }

    public String getMinutePrice() {
        return minutePrice;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public String getModel() {
        return model;
    }

    public String getEffTime() {
        return effTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getParkSysAddr() {
        return parkSysAddr;
    }

    public String getAddr() {
        return addr;
    }

    public String getDes() {
        return des;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public int getVisits() {
        return visits;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public String getState() {
        return state;
    }

    public String getPublishType() {
        return publishType;
    }
}
