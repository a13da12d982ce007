package com.android.wiimu.ble.entity;

/**
 * A speaker reply over BLE, made by BLEUtil.convertToResult: the uuid of a DHCP-OK reply, or the
 * text of an error reply. Both are null for other replies.
 */
public class BleConnResult {
    private final String uuid;
    private final String errorMsg;

    public BleConnResult(String uuid, String errorMsg) {
        this.uuid = uuid;
        this.errorMsg = errorMsg;
    }

    public String getUuid() {
        return uuid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
