package com.android.wiimu.ble;

import static com.android.wiimu.upnp.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.ble.callback.IBleOpenConnCallback;
import com.android.wiimu.ble.callback.IBleScanCallback;
import com.android.wiimu.ble.entity.BLEDeviceEntity;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.Sdk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Wi-Fi setup over BLE (job 26): the SDK finds a speaker by its advertisement, hands it the Wi-Fi, then finds it on the LAN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class BleSetupTest {
    static final String IP = "127.0.0.40";
    final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();

    /** Bluetooth on, and the SDK's BLE manager made afresh for this test's app (each test's app is a new process). */
    static void bluetoothOn() {
        shadowOf(WiimuUpnpApplication.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(LPBLEServiceManager.class, "mInstance", null);
    }

    /** Scans until speaker is found and gives it the Wi-Fi: the SDK's outcome (DeviceItem or failure text) goes to outcome. */
    public static void setUp(BleSpeaker speaker, String ssid, String password, BlockingQueue<Object> outcome) {
        bluetoothOn();
        LPBLEServiceManager ble = LPBLEServiceManager.getInstance(WiimuUpnpApplication.instance);
        BlockingQueue<BLEDeviceEntity> found = new LinkedBlockingQueue<>();
        ble.startScanBLEDevice(new IBleScanCallback() {
            public void onScanResult(BLEDeviceEntity entity) {
                found.add(entity);
            }

            public void onScanFinish() {
            }

            public void onScanFailed(int errorCode) {
                outcome.add("scan failed " + errorCode);
            }
        });
        speaker.advertise();
        BLEDeviceEntity entity = await("the BLE speaker", 5, found::poll);
        assertEquals(speaker.device, entity.getBluetoothDevice());
        ble.connectToBLEDevice(entity, ssid, password, new IBleOpenConnCallback() {
            public void onSuccess(DeviceItem device) {
                outcome.add(device);
            }

            public void onFailed(String desc) {
                outcome.add(desc);
            }
        });
        await("the Wi-Fi credentials over BLE", 15, speaker::credentials);
    }

    @Test
    public void speakerGivenTheWifiIsFoundOnTheLan() throws Exception {
        BleSpeaker speaker = new BleSpeaker("00:22:6C:00:00:40", "Speaker-BLE", "linkplay", "Home-WiFi", "secret");
        setUp(speaker, "\"Home-WiFi\"", "secret", outcome);
        speaker.join(true, IP, Sdk.uuid(IP));
        Process lan = Sdk.speaker(IP, "Hall");
        try {
            Object joined = await("the speaker on the LAN", 40, outcome::poll);
            DeviceItem item = (DeviceItem) joined;
            assertEquals(Sdk.uuid(IP) + " Hall " + IP, item.getUpnp_uuid() + " " + item.getDevStatus().getDeviceName()
                    + " " + item.getDevStatus().getIP());
        } finally {
            Sdk.stop(lan);
        }
    }

    @Test
    public void setupWithoutADhcpAnswerFails() {
        BleSpeaker speaker = new BleSpeaker("00:22:6C:00:00:40", "Speaker-BLE", "linkplay", "Home-WiFi", "secret");
        setUp(speaker, "Home-WiFi", "secret", outcome);
        speaker.join(false, IP, Sdk.uuid(IP));
        assertEquals("DHCP timeout", await("the outcome", 5, outcome::poll));
    }
}
