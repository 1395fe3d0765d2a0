/*
 * Read-only listing entry for a carport: title, state, code, image, price, times and publish type,
 * plus the publishing user. Every value except the Long id is a string, so any numeric use of
 * price or of the times needs parsing first.
 */
package com.mivono.parking.bean;

public class CarPort {
    private Long id;
    private String title;
    private String state;
    private String code;
    private String imgUrl;
    /**
     * Holds a Seller, the same type the other carport records use for the counterpart user.
     */
    private Seller userInfo;
    private String price;
    private String createTime;
    private String effTime;
    private String openTime;
    private String publishType;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Seller getUserInfo() {
        return userInfo;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEffTime() {
        return effTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getPublishType() {
        return publishType;
    }
}
