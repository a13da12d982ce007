package com.android.wiimu.ble.callback;

import com.android.wiimu.ble.entity.BLEDeviceEntity;

/**
 * Scan results of speakers that advertise a supported brand; onScanFailed gets the
 * LPBLEServiceManager check codes (1-5).
 */
public interface IBleScanCallback {
    void onScanResult(BLEDeviceEntity entity);

    void onScanFinish();

    void onScanFailed(int errorCode);
}
