package com.android.wiimu.ble.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.wiimu.ble.bluetooth.BleBluetooth;
import com.android.wiimu.ble.callback.IBleConnCallback;
import com.android.wiimu.ble.callback.IBleScanCallback;

/**
 * Drives BleBluetooth for LPBLEServiceManager. Each scan and each connection gets a fresh
 * BleBluetooth, because its scanning flag stays set for the 10 s of a scan, even a stopped one.
 * Call on a thread with a Looper (BleBluetooth makes a Handler).
 */
public class BLEManager {
    private final Context context;
    private BleBluetooth scanner;
    private BleBluetooth connection;

    public BLEManager(Context context) {
        this.context = context;
    }

    public void startScan(IBleScanCallback callback) {
        stopScan();
        scanner = new BleBluetooth(context);
        scanner.setBleScanCallback(callback);
        scanner.startScan();
    }

    /**
     * Results and the finish notice of the stopped scan no longer reach its callback.
     */
    public void stopScan() {
        if (scanner != null) {
            scanner.removeBleCallBack();
            scanner.stopScaning();
        }
    }

    /**
     * Scanning stops first; an earlier connection is dropped without further callbacks.
     */
    public void startConnect(BluetoothDevice device, String ssid, String pwd, IBleConnCallback callback) {
        stopScan();
        if (connection != null) {
            connection.setBleConnCallback(null);
            connection.disConnect();
        }
        connection = new BleBluetooth(context);
        connection.setBleConnCallback(callback);
        connection.startConnect(device, ssid, pwd);
    }
}
