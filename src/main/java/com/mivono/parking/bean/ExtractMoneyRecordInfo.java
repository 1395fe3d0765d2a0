/*
 * Record of one withdrawal: who made it, the amount, a state code with its display text, creation
 * and update times, and a nested description of the receiving account. Most fields can be set, but
 * only amount, state, createTime and description can be read back.
 */
package com.mivono.parking.bean;

public class ExtractMoneyRecordInfo {
    private String id;
    private String userId;
    private String userName;
    private String amount;
    private String state;
    private String stateStr;
    private String createTime;
    private String updateTime;
    /**
     * Stays null until setDescription is called, and getDescription returns whatever reference is
     * stored.
     */
    private ExtractMoneyRecordDescription description;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public ExtractMoneyRecordDescription getDescription() {
        return description;
    }

    public void setDescription(ExtractMoneyRecordDescription description) {
        this.description = description;
    }

    /**
     * Static nested type, so it holds no hidden reference to an outer record and can be created on
     * its own. The account field has no getter; only bank and name are exposed.
     */
    public static class ExtractMoneyRecordDescription {
        private String account;
        private String bank;
        private String name;

        public String getBank() {
            return bank;
        }

        public String getName() {
            return name;
        }
    }
}
