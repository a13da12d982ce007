package com.android.wiimu.ble.entity;

import android.bluetooth.BluetoothDevice;

/**
 * One scanned speaker: the device, its signal, the raw scan record and the brand read from it.
 */
public class BLEDeviceEntity {
    private final BluetoothDevice bluetoothDevice;
    private final int rssi;
    private final byte[] scanRecord;
    private final String brand;

    public BLEDeviceEntity(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord, String brand) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.brand = brand;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
