/*
 * Runs a Bluetooth LE Wi-Fi provisioning flow: it scans for advertisers whose brand name in the
 * scan record contains "linkp", connects GATT to a chosen device, finds one fixed characteristic,
 * enables its notifications, requests a larger MTU, then writes a phone-info command followed by
 * an ssid/password command. GATT callbacks and the bleHandler message queue pass control between
 * steps: message 1 ends a scan, message 2 requests the MTU, and message 3 starts the writes, each
 * sent after a delay. State such as mGatt, writeCharacteristic, isConnect, isSet, mtuChanged and
 * connCount is shared between callbacks and handler tasks. Callers register callbacks, scan, then
 * call startConnect with a device taken from a scan result.
 */
package com.android.wiimu.ble.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.wiimu.ble.callback.IBleConnCallback;
import com.android.wiimu.ble.callback.IBleScanCallback;
import com.android.wiimu.ble.entity.BLEDeviceEntity;
import com.android.wiimu.ble.utils.BLEUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleBluetooth {
    /**
     * Prefix added to most log messages; every log line uses the tag "BLE_SDK_LOG_TAG".
     */
    private String LOG_TAG = "BleBluetoothService ";
    /**
     * Replaced each time connectGatt or closeGattAndRetry opens a new client, and never set back
     * to null after close.
     */
    private BluetoothGatt mGatt = null;
    /**
     * Null until onServicesDiscovered finds it; both commands are written to it and its
     * notifications carry the replies.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;
    /**
     * Stops a second startScaning call from starting another scan until the 10 second timer clears
     * it.
     */
    private boolean isScanning = false;
    /**
     * Set on STATE_CONNECTED; on disconnect it decides between counting a failed attempt and
     * retrying, or reporting a dropped link.
     */
    private boolean isConnect = false;
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice; // Connect with GATT
    private BluetoothLeScanner mBluetoothLeScanner;
    private String ssid;
    private String pwd;
    /**
     * Counts disconnects that arrive before a connection is made; with MAX_CONN_COUNT 5, attempts
     * 1 to 5 retry and the sixth (6 > 5) closes GATT and reports onDisConnect.
     */
    private int connCount = 0;
    private final int MAX_CONN_COUNT = 5;
    /**
     * False until the credential write starts, so only the first successful write (phone info)
     * triggers writeConnectInfoToDevice.
     */
    private boolean isSet;
    /**
     * Set by a successful onMtuChanged; checkMTU reads it to decide whether it must send message 3
     * itself.
     */
    private boolean mtuChanged = false;
    private IBleScanCallback bleScanCallback;
    private IBleConnCallback bleConnCallback;
    /**
     * Created in the constructor with no Looper argument, so it runs on the constructing thread's
     * Looper; every delayed step and timer goes through it.
     */
    private Handler bleHandler;
    /**
     * Scan callback used on API 21 and above; batch results and failures only reach the base
     * class.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            // The brand name is parsed from the raw advertised bytes, not from the device name.
            String brandName = BLEUtil.getBLEBrandName(result.getScanRecord().getBytes());
            // Only devices with a non-empty name and a brand containing "linkp" reach the app; all
            // others are dropped without a log.
            if (!TextUtils.isEmpty(result.getDevice().getName()) && brandName.contains("linkp")) {
                Log.i("BLE_SDK_LOG_TAG", "Found a supported device, brand: " + brandName + ", address: " + result.getDevice().getAddress() + " name: " + result.getDevice().getName());

                if (bleScanCallback != null) {
                    BLEDeviceEntity entity = new BLEDeviceEntity(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), brandName);
                    bleScanCallback.onScanResult(entity); // Callback to the APP layer to get every device result
                }
            }
        }
    };

    /**
     * Callback for the pre-Lollipop startLeScan path; it applies the same name and brand test but
     * logs nothing.
     */
    private BluetoothAdapter.LeScanCallback lescanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            String brandName = BLEUtil.getBLEBrandName(scanRecord);
            if (!TextUtils.isEmpty(device.getName()) && brandName.contains("linkp")) {
                if (bleScanCallback != null) {
                    BLEDeviceEntity entity = new BLEDeviceEntity(device, rssi, scanRecord, brandName);
                    bleScanCallback.onScanResult(entity); // Callback to the APP layer to get every device result
                }
            }
        }
    };

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override // Notification of a changed characteristic value from the remote device
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Bytes are decoded with the platform default charset.
            String character = new String(characteristic.getValue());
            Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onCharacteristicChanged get the data of link: " + character);


            // A reply starting with "LP0.1:NETRES:DHCPOK:IP" ends provisioning as a success;
            // clearing the handler cancels any MTU fallback, scan timer or queued command still
            // pending.
            if (!TextUtils.isEmpty(character) && character.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                if (bleConnCallback != null) {
                    bleConnCallback.onSuccess(BLEUtil.convertToResult(character));

                    if (bleHandler != null) {
                        bleHandler.removeCallbacksAndMessages(null);
                    }
                }
            } else {
                // Any other notification, including an empty one, is passed on through
                // onReceivedMsg.
                if (bleConnCallback != null) {
                    bleConnCallback.onReceivedMsg(BLEUtil.convertToResult(character));
                }
            }
        }

        @Override  // Gets the values of the characteristic read from the remote device
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onCharacteristicRead read is successful" + characteristic.getValue() + " " + new String(characteristic.getValue()));
            }
        }

        @Override  //  Characteristic write operation result
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onCharacteristicWrite writing is successful ");
                // Chains the two writes: the phone-info write completes with isSet false and
                // starts the credential write, and that write completes with isSet already true.
                if (!isSet) { // Only set once
                    writeConnectInfoToDevice();
                }
            }
        }

        @Override  // The connection state to GATT server change
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onConnectionStateChange status: " + status + " newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) { // Connected, discover the services
                Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onConnectionStateChange STATE_CONNECTED!");
                isConnect = true;

                // Service discovery starts 1 second after the link comes up, while onConnected is
                // reported at once.
                bleHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + "GATT to discover Services");
                        gatt.discoverServices();
                    }
                }, 1000);

                if (bleConnCallback != null) {
                    bleConnCallback.onConnected();
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // Disconnect
                Log.e("BLE_SDK_LOG_TAG", LOG_TAG + " onConnectionStateChange STATE_DISCONNECTED!!!");
                // Runs on every disconnect, before the retry decision, so a new attempt does not
                // reuse the cached service list.
                refreshGatt();

                if (!isConnect) { // Disconnected before the connection was established
                    connCount++;
                    if (connCount > MAX_CONN_COUNT) {
                        closeGatt();
                        if (bleConnCallback != null) {
                            bleConnCallback.onDisConnect(); // Exception disconnect
                        }
                        return;
                    }

                    // Status 0 reconnects after 1 second through retry; any other status
                    // disconnects and closes the client and reconnects after 2 seconds.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        retry();  // A non-exception disconnect. Status 0
                    } else {
                        closeGattAndRetry(); // An abnormal disconnection
                    }
                } else { // Disconnected after having been connected
                    // A link that was up is not retried: the flag is cleared, GATT is closed and
                    // onDisConnect is reported.
                    isConnect = false;
                    closeGatt();
                    if (bleConnCallback != null) {
                        bleConnCallback.onDisConnect();
                    }
                }
            }
        }

        @Override // Result of the MTU request
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);

            Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onMtuChanged  , status:" + status + " mtu: " + mtu);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtuChanged = true;
                // Sends the commands 2 seconds after a successful MTU change through message 3.
                bleHandler.sendEmptyMessageDelayed(3, 2000);
            } else {
                if (bleConnCallback != null) {
                    bleConnCallback.onFailed("MtuChanged status get failed");
                    if (bleHandler != null) {
                        bleHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }

        @Override// GATT response found service
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onServicesDiscovered GATT_SUCCESS!");

                // Looks up a fixed service UUID and, inside it, a fixed characteristic UUID;
                // without the service, onFailedService is reported.
                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                if (gattService != null) {
                    //get the special characteristic
                    writeCharacteristic = gattService.getCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
                    if (writeCharacteristic == null) { // Did not find the target characteristic
                        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " onServicesDiscovered The write characteristic is null");
                        if (bleConnCallback != null) {
                            bleConnCallback.onFailedService();
                        }
                        return;
                    }

                    // Enable notifications
                    mGatt.setCharacteristicNotification(writeCharacteristic, true);

                    // Notifications are enabled locally above, then every descriptor of the
                    // characteristic is written with ENABLE_NOTIFICATION_VALUE so the device sends
                    // them.
                    for (BluetoothGattDescriptor descriptor : writeCharacteristic.getDescriptors()) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mGatt.writeDescriptor(descriptor);
                    }

                    // Set MTU
                    bleHandler.sendEmptyMessageDelayed(2, 3000);
                } else {
                    Log.e("BLE_SDK_LOG_TAG", LOG_TAG + " onServicesDiscovered The special service is null");
                    bleConnCallback.onFailedService();
                }
            } else {
                Log.e("BLE_SDK_LOG_TAG", LOG_TAG + " onServicesDiscovered GATT to find service is failed\uff0cerror code:" + status);

                if (bleConnCallback != null) {
                    bleConnCallback.onFailed("GATT to find service is failed");

                    if (bleHandler != null) {
                        bleHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }
    };

    public BleBluetooth(final Context context) {
        // Keeps only the application context, so the object does not hold the caller's context.
        this.context = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        createHandler();
    }


    /**
     * Returns an empty list, so the system reports every advertiser and the brand test in
     * scanCallback does the filtering.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        return scanFilters;
    }

    /**
     * Balanced scan mode trades scan latency against power use.
     */
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return builder.build();
    }

    /**
     * Fallback after requesting the MTU: if no successful onMtuChanged has arrived within 3
     * seconds, message 3 is sent anyway so the commands go out without a confirmed MTU.
     */
    private void checkMTU() {
        bleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mtuChanged) {
                    bleHandler.sendEmptyMessage(3);
                }
            }
        }, 3 * 1000);
    }

    /**
     * Posted to the handler, so it runs after tasks already queued there; mGatt keeps pointing at
     * the closed client.
     */
    private void closeGatt() {
        bleHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null) {
                    Log.i("BLE_SDK_LOG_TAG", "close GATT!");
                    mGatt.disconnect();
                    mGatt.close();
                }
            }
        });
    }

    /**
     * Used for abnormal disconnects: it disconnects and closes the current client, then opens a
     * new one on the same device 2 seconds later.
     */
    private void closeGattAndRetry() {
        bleHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null) {
                    Log.i("BLE_SDK_LOG_TAG", LOG_TAG + "Failed, close and retry");
                    mGatt.disconnect();
                    mGatt.close();

                    bleHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On Android M and above the transport is forced to LE;
                                // autoConnect is false, so each call is a direct connection
                                // attempt.
                                mGatt = mBluetoothDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                            } else {
                                mGatt = mBluetoothDevice.connectGatt(context, false, mGattCallback);
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    private void connectGatt() {
        // Connects 500 ms later; the new client replaces mGatt, and its events arrive in
        // mGattCallback.
        bleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("BLE_SDK_LOG_TAG", LOG_TAG + "Device to connect the Gatt");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mGatt = mBluetoothDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mGatt = mBluetoothDevice.connectGatt(context, false, mGattCallback);
                }
            }
        }, 500);
    }

    private void createHandler() {
        bleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 1 reports the end of a scan, 2 requests the MTU, 3 starts writing commands;
                // other codes are ignored.
                switch (msg.what) {
                    case 1:
                        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + "BLE scan finished");
                        if (bleScanCallback != null) {
                            bleScanCallback.onScanFinish();
                        }
                        break;

                    case 2:
                        // Request the MTU; the result arrives in onMtuChanged
                        if (mGatt != null) {
                            // Requests a 200 byte MTU; the outcome arrives in onMtuChanged.
                            mGatt.requestMtu(200);
                        }
                        // The fallback timer starts even when mGatt is null, so message 3 still
                        // follows and sendBleConnCmd reports the failure.
                        checkMTU();
                        break;

                    case 3:
                        //MTU setting finished, start to send the msg;
                        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + "MTU setting finished");
                        sendBleConnCmd();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void refreshGatt() {
        try {
            // refresh is looked up by reflection; any exception, including a null mGatt or a
            // missing method, is only logged.
            Method refreshMethod = mGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                boolean refreshed = (Boolean) refreshMethod.invoke(mGatt);
                Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " refreshGatt: " + refreshed);
            }
        } catch (Exception e) {
            Log.e("BLE_SDK_LOG_TAG", LOG_TAG + " An exception occured while refreshing device");
        }
    }

    private void retry() {
        bleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w("BLE_SDK_LOG_TAG", LOG_TAG + " retryConnect");
                if (mGatt != null) {
                    mGatt.close(); // The disconnected client is released before connectGatt opens a new one
                }
                connectGatt();
            }
        }, 1000);
    }

    /**
     * Starts the command sequence with the phone-info write; with no GATT client it reports "mGatt
     * == null!" and cancels all pending handler work.
     */
    private void sendBleConnCmd() {
        if (mGatt != null) {
            writePhoneInfoToDevice();
        } else {
            if (bleConnCallback != null) {
                bleConnCallback.onFailed("mGatt == null!");
                if (bleHandler != null) {
                    bleHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    private void startScaning() {
        if (isScanning) {
            return;
        }

        isScanning = true;
        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " Start Scan");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBluetoothLeScanner == null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            // The scanner is fetched once and cached, then scanning uses an empty filter list and
            // balanced settings.
            mBluetoothLeScanner.startScan(buildScanFilters(), buildScanSettings(), scanCallback);
        } else {
            mBluetoothAdapter.startLeScan(lescanCallback);
        }

        // Each scan lasts 10 seconds, after which it is stopped and message 1 reports
        // onScanFinish.
        bleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isScanning = false;
                stopScaning();
                bleHandler.sendEmptyMessage(1); // onScanFinished()
            }
        }, 10000);
    }

    private void writeConnectInfoToDevice() {
        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " write pwd for speaker with BLE");
        // isSet is set before the write, so this write's completion does not start it again.
        isSet = true;
        // The command text is built by BLEUtil from the ssid and pwd stored by startConnect.
        String cmdStr = BLEUtil.getBleConnCmd(ssid, pwd);
        mGatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(cmdStr.getBytes());
        // Default write type asks the device to acknowledge, which is what makes
        // onCharacteristicWrite fire and drive the next step.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mGatt.writeCharacteristic(writeCharacteristic);
    }

    private void writePhoneInfoToDevice() {
        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " write info for speaker with BLE");
        // First command of the sequence; its completion in onCharacteristicWrite leads to
        // writeConnectInfoToDevice.
        String cmdStr = BLEUtil.getBleInfoCmd(context);
        mGatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(cmdStr.getBytes());
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Proactively disconnect
     */
    public void disConnect() {
        // Only queues close on the handler; pending handler tasks and the isConnect flag are left
        // as they are.
        closeGatt();
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void removeBleCallBack() {
        // Only the scan callback is cleared; the connection callback stays registered.
        bleScanCallback = null;
    }

    public void setBleConnCallback(final IBleConnCallback bleConnCallback) {
        this.bleConnCallback = bleConnCallback;
    }

    public void setBleScanCallback(final IBleScanCallback bleScanCallback) {
        this.bleScanCallback = bleScanCallback;
    }

    /**
     * Start connect the speaker(Gatt)
     */
    public void startConnect(final BluetoothDevice device, final String ssid, final String pwd) {
        Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " start connecting to speaker with BLE");
        mBluetoothDevice = device;
        this.ssid = ssid;
        this.pwd = pwd;
        // A new provisioning writes the Wi-Fi again, waits for its own MTU and counts its own retries
        isSet = false;
        mtuChanged = false;
        connCount = 0;

        // When a link is already up, only the device and credentials are stored and no new
        // connection starts.
        if (!isConnect) { // Not connected
            Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " start connect Gatt");
            connectGatt();
        }
    }

    /**
     * Start Scan the speakers
     */
    public void startScan() {
        startScaning();
    }

    /**
     * Stop listening for the scanned devices
     */
    public void stopScaning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("BLE_SDK_LOG_TAG", LOG_TAG + " Stop Scan mBluetoothLeScanner: " + mBluetoothLeScanner);
            // Stopping is skipped unless the adapter is on and the scanner has been created.
            if (mBluetoothLeScanner != null && scanCallback != null && mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                mBluetoothLeScanner.stopScan(scanCallback);
            }
        } else {
            // Pre-Lollipop path stops the legacy scan started with lescanCallback.
            mBluetoothAdapter.stopLeScan(lescanCallback);
        }
    }
}
