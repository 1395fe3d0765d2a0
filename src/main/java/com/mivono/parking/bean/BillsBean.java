/*
 * Read-only record of one bill: its payment state, creation time and amount, and its pay type both
 * as a code and as display text. Nothing in the class assigns the fields.
 */
package com.mivono.parking.bean;

public class BillsBean {
    private String payState;
    private String createTime;
    private String payTypeStr;
    private String payType;
    private String amount;

    public String getPayState() {
        return payState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTypeStr() {
        return payTypeStr;
    }

    public String getPayType() {
        return payType;
    }

    public String getAmount() {
        return amount;
    }
}
