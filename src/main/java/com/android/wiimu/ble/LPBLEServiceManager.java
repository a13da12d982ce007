/*
 * Singleton entry point for provisioning a device over BLE. getInstance hands out one shared
 * instance bound to an Application context. startScanBLEDevice runs a chain of capability checks
 * before passing the scan to a lazily created BLEManager, and connectToBLEDevice sends the SSID
 * and password through that same manager. The manager is only created on the scan path, so a scan
 * must get past every check before a connection can go anywhere. After a successful BLE exchange,
 * a repeating Timer polls the UPnP device manager for the reported uuid until the device appears
 * or 40 seconds pass.
 */
package com.android.wiimu.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.velsanor.mqtt.NotProguard;
import com.android.wiimu.ble.callback.IBleConnCallback;
import com.android.wiimu.ble.callback.IBleOpenConnCallback;
import com.android.wiimu.ble.callback.IBleScanCallback;
import com.android.wiimu.ble.entity.BLEDeviceEntity;
import com.android.wiimu.ble.entity.BleConnResult;
import com.android.wiimu.ble.utils.BLEManager;
import com.android.wiimu.ble.utils.BLEUtil;
import com.android.wiimu.ble.utils.StringUtils;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * BLE Service Manager
 */
@NotProguard
public class LPBLEServiceManager {
    private BLEManager manager;
    private Context context;
    /**
     * Created once and kept for the life of the process together with the context it was built
     * with.
     */
    private static LPBLEServiceManager mInstance;
    /**
     * Assigned by checkBLESupport on each scan attempt that gets past the API level check.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private LPBLEServiceManager(Context context) {
        this.context = context;
    }

    /**
     * Only an Application instance passes the check. Later calls return the first instance, and
     * their context argument is not used.
     */
    public static synchronized LPBLEServiceManager getInstance(Context context) {
        if (!(context instanceof Application) || context == null) {
            throw new IllegalArgumentException("Context must be ApplicationContext!!!");
        }
        if (mInstance == null) {
            mInstance = new LPBLEServiceManager(context);
        }
        return mInstance;
    }

    /**
     * Checks run in order and the first one that fails reports a code and stops. The codes are 1
     * for a null context, 2 for no BLE feature, 3 for an API level below 21, 4 for no adapter and
     * 5 for Bluetooth switched off. The scan only starts once all checks pass.
     */
    private void checkBLESupport(IBleScanCallback callback) {
        if (context == null) {
            Log.e("BLE_SDK_LOG_TAG", "The context is null!");
            if (callback != null) {
                callback.onScanFailed(1);
            }
            return;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e("BLE_SDK_LOG_TAG", "The phone cannot support bluetooth!");
            if (callback != null) {
                callback.onScanFailed(2);
            }
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e("BLE_SDK_LOG_TAG", "The version of phone less than API21 !");
            if (callback != null) {
                callback.onScanFailed(3);
            }
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("BLE_SDK_LOG_TAG", "The phone cannot support the BLE connecting!");
            if (callback != null) {
                callback.onScanFailed(4);
            }
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Log.e("BLE_SDK_LOG_TAG", "The phone need to open the bluetooth");
            if (callback != null) {
                callback.onScanFailed(5);
            }
        } else {
            // The manager is reused across scans, so stopScanBLEDevice and connectToBLEDevice
            // reach the same instance that started the scan.
            if (manager == null) {
                manager = new BLEManager(context);
            }
            manager.startScan(callback);
        }
    }

    /**
     * start scanning ble device
     */
    public void startScanBLEDevice(final IBleScanCallback callback) {
        checkBLESupport(callback);
    }

    /**
     * stop scanning ble device
     */
    public void stopScanBLEDevice() {
        // If no scan ever created the manager, this only logs.
        if (manager != null) {
            manager.stopScan();
        } else {
            Log.e("BLE_SDK_LOG_TAG", "Stop scan BLE Device failed! The manager is null.");
        }
    }

    /**
     * connect to a BLE device and pass it the Wi-Fi SSID and password
     */
    public void connectToBLEDevice(BLEDeviceEntity deviceEntity, String ssid, String pwd,
                                   final IBleOpenConnCallback connectCallback) {

        // These early returns only log. The caller's callback is never invoked, so the caller gets
        // no failure event.
        if (deviceEntity == null) {
            Log.e("BLE_SDK_LOG_TAG", "Connect to BLE Device failed! The entity is null.");
            return;
        }

        if (deviceEntity.getBluetoothDevice() == null) {
            Log.e("BLE_SDK_LOG_TAG", "Connect to BLE Device failed! The bluetooth-device is null in entity.");
            return;
        }

        // A null or empty password is replaced with an empty string. The SSID passes through
        // BLEUtil.trimQuotation before it is sent.
        if (!StringUtils.isEmpty(ssid)) {
            if (StringUtils.isEmpty(pwd)) {
                pwd = "";
            }
            if (manager != null) {
                manager.startConnect(deviceEntity.getBluetoothDevice(), BLEUtil.trimQuotation(ssid), pwd,
                        new IBleConnCallback() {
                            @Override
                            public void onSuccess(BleConnResult info) {
                                // Finishing the BLE exchange does not end the flow. The caller's
                                // onSuccess only fires once the device is found on the network.
                                checkDeviceAfterBle(info, connectCallback);
                            }

                            // Disconnect and connected events are ignored, so neither one reaches
                            // the caller.
                            @Override
                            public void onDisConnect() {

                            }

                            @Override
                            public void onFailed(String desc) {
                                connectCallback.onFailed(desc);
                            }

                            @Override
                            public void onFailedService() {
                                connectCallback.onFailed("Other errors");
                            }

                            @Override
                            public void onConnected() {

                            }

                            @Override
                            public void onReceivedMsg(BleConnResult info) {
                                // Only messages that carry an error are forwarded. An error with
                                // an unrecognised prefix reaches onFailed as an empty string.
                                if (info != null && info.getErrorMsg() != null) {
                                    String errorString = getErrorString(info.getErrorMsg());
                                    connectCallback.onFailed(errorString);
                                }
                            }
                        });
            } else {
                Log.e("BLE_SDK_LOG_TAG", "Connect to BLE Device failed! The manager is null.");
            }
        } else {
            Log.e("BLE_SDK_LOG_TAG", "Connect to BLE Device failed! The SSID is empty.");
        }
    }

    // check if device exist after ble connection
    private Timer checkTimer;

    private void checkDeviceAfterBle(BleConnResult info,
                                     final IBleOpenConnCallback connectCallback) {
        final String uuid = info.getUuid();
        Log.e("BLE_SDK_LOG_TAG", "Come to check device:" + uuid);
        // Cancelling here leaves at most one poll running. A check that is replaced this way never
        // reports to its own callback.
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        final long startTime = System.currentTimeMillis();
        checkTimer = new Timer();
        // The first poll runs immediately and then every 2000 ms on the Timer's own thread, so the
        // callbacks arrive off the main thread. The timeout requires more than 40000 ms: a poll at
        // exactly 40 s still looks up the device, and the one at about 42 s reports failure.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 40 * 1000) {
                    Log.e("BLE_SDK_LOG_TAG", "Connect to BLE successfully. Cannot check the device.");
                    connectCallback.onFailed("Cannot check the device.");
                    // Cancelling from inside the task stops any further runs once the result has
                    // been reported.
                    cancelCheckTimer();
                    return;
                }
                DeviceItem device = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(uuid);
                if (device != null) {
                    Log.i("BLE_SDK_LOG_TAG", "Connect to BLE successfully");
                    connectCallback.onSuccess(device);
                    // This stops polling once onSuccess has been delivered, so the success is
                    // reported only once per check.
                    cancelCheckTimer();
                }
            }
        }, 0, 2000);
    }

    /**
     * Nulling the field lets the next checkDeviceAfterBle start without cancelling a stale timer.
     */
    private void cancelCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * The first matching prefix wins. A null, empty or unmatched message yields an empty string,
     * which the caller still passes on to onFailed.
     */
    private String getErrorString(String errorMsg) {
        String errorString = "";
        if (StringUtils.isEmpty(errorMsg)) {
            return errorString;
        }
        if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:01")) {
            errorString = "Have not scanned the specified SSID";
        } else if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:02")) {
            errorString = "WIFI connection timeout";
        } else if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:03")) {
            errorString = "DHCP timeout";
        } else if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:04")) {
            errorString = "The password you entered is incorrect";
        } else if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:05")) {
            errorString = "Unsupported router encryption protocol";
        } else if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:06")) {
            errorString = "Parameter error";
        } else if (errorMsg.startsWith("LP0.1:NETRES:ERR:CODE:07")) {
            errorString = "Other errors";
        }

        return errorString;
    }
}
