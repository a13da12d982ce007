package com.zentalia.statisticslibrary.bean;

/**
 * One step of a BLE connection, kept in tb_model (action in its module column).
 */
public class BLEConnectModel {
    /**
     * This has the same shape as ActionMoudleBean; only the table differs. time has a setter but
     * no getter.
     */
    private String action;
    private String level;
    private String payload;
    private String time;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
