package com.android.wiimu.ble.callback;

import com.android.wiimu.ble.entity.BleConnResult;

/**
 * GATT session events of BleBluetooth. onSuccess gets the speaker's DHCP-OK reply, onReceivedMsg
 * every other reply.
 */
public interface IBleConnCallback {
    void onSuccess(BleConnResult info);

    void onDisConnect();

    void onFailed(String desc);

    void onFailedService();

    void onConnected();

    void onReceivedMsg(BleConnResult info);
}
