package com.android.wiimu.ble.callback;

import com.android.wiimu.model.DeviceItem;

/**
 * Result of LPBLEServiceManager.connectToBLEDevice: the speaker found on the LAN after it joined
 * the Wi-Fi, or a failure text.
 */
public interface IBleOpenConnCallback {
    void onSuccess(DeviceItem device);

    void onFailed(String desc);
}
