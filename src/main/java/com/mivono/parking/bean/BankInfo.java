/*
 * Immutable holder that pairs a bank's display name with a resource id and a numeric bank id; all
 * three are fixed in the constructor and only read afterwards.
 */
package com.mivono.parking.bean;

public class BankInfo {
    private String bankName;
    private int resId;
    private int bankId;

    public BankInfo(String bankName, int resId, int bankId) {
        this.bankName = bankName;
        this.resId = resId;
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public int getResId() {
        return resId;
    }

    public int getBankId() {
        return bankId;
    }
}
