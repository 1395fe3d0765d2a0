/*
 * Summary of a carport the user published: id, state, publish type, title, times, image, address
 * and price, together with the seller and a purchase record. Everything is read-only except the
 * seller, which can only be set.
 */
package com.mivono.parking.bean;

public class MyPublishInfo {
    private Long id;
    private String state;
    private String publishType;
    private String title;
    private String effTime;
    private String createTime;
    private String imgUrl;
    private String addr;
    private String price;
    private Seller seller;
    /** The purchase of a sold carport ("buyLog" of the showBuyer list), as the order screens read it. */
    private BoughtCarPortBean buyLog;

    public Long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getPublishType() {
        return publishType;
    }

    public String getTitle() {
        return title;
    }

    public String getEffTime() {
        return effTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAddr() {
        return addr;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns null when no purchase record was filled in, so callers must check before reading its
     * fields.
     */
    public BoughtCarPortBean getBuyLog() {
        return buyLog;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }
}
