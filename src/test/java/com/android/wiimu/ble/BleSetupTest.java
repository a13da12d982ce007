/*
 * Tests run Wi-Fi setup over BLE through LPBLEServiceManager and BleBluetooth against a BleSpeaker
 * played through Robolectric's Bluetooth shadows. connect turns Bluetooth on, resets the manager,
 * starts a scan, makes the speaker advertise and then asks the manager to connect to the entity it
 * found with the SSID and password. setUp then waits until the speaker has been written a setup
 * command. The manager's outcome, a DeviceItem or a failure text, lands on a blocking queue that
 * the test polls. Tests steer the speaker's side by replacing its GATT connection interceptor or
 * by calling join and drop.
 */
package com.android.wiimu.ble;

import static com.android.wiimu.upnp.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.ble.bluetooth.BleBluetooth;
import com.android.wiimu.ble.callback.IBleOpenConnCallback;
import com.android.wiimu.ble.callback.IBleScanCallback;
import com.android.wiimu.ble.entity.BLEDeviceEntity;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.Sdk;

import java.util.ArrayList;
import java.util.List;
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
    /**
     * The address the speaker reports after joining; the first test also runs the LAN speaker
     * process there.
     */
    static final String IP = "127.0.0.40";
    final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();

    /** Bluetooth on, and the SDK's BLE manager made afresh for this test's app (each test's app is a new process). */
    static void bluetoothOn() {
        // The package manager has to report the BLE feature and the adapter has to be enabled;
        // both are set on the shadows.
        shadowOf(WiimuUpnpApplication.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(LPBLEServiceManager.class, "mInstance", null);
    }

    /** Scans until speaker is found and gives it the Wi-Fi: the SDK's outcome (DeviceItem or failure text) goes to outcome. */
    public static void setUp(BleSpeaker speaker, String ssid, String password, BlockingQueue<Object> outcome) {
        connect(speaker, ssid, password, outcome);
        // credentials stays null until a NETCFG command has been written, so this waits for the
        // phone's write.
        await("the Wi-Fi credentials over BLE", 15, speaker::credentials);
    }

    /** As setUp, up to the SDK's connecting to the speaker found. */
    static void connect(BleSpeaker speaker, String ssid, String password, BlockingQueue<Object> outcome) {
        bluetoothOn();
        // Has to come after bluetoothOn, which clears the singleton this call then rebuilds.
        LPBLEServiceManager ble = LPBLEServiceManager.getInstance(WiimuUpnpApplication.instance);
        BlockingQueue<BLEDeviceEntity> found = new LinkedBlockingQueue<>();
        ble.startScanBLEDevice(new IBleScanCallback() {
            public void onScanResult(BLEDeviceEntity entity) {
                found.add(entity);
            }

            public void onScanFinish() {
            }

            public void onScanFailed(int errorCode) {
                // A scan failure goes onto outcome as text, so a test waiting for the outcome sees
                // it.
                outcome.add("scan failed " + errorCode);
            }
        });
        // advertise only reaches scan callbacks that are already registered, so it has to follow
        // startScanBLEDevice.
        speaker.advertise();
        BLEDeviceEntity entity = await("the BLE speaker", 5, found::poll);
        assertEquals(speaker.device, entity.getBluetoothDevice());
        // Success and failure both go onto the caller's outcome queue.
        ble.connectToBLEDevice(entity, ssid, password, new IBleOpenConnCallback() {
            public void onSuccess(DeviceItem device) {
                outcome.add(device);
            }

            public void onFailed(String desc) {
                outcome.add(desc);
            }
        });
    }

    @Test
    public void speakerGivenTheWifiIsFoundOnTheLan() throws Exception {
        BleSpeaker speaker = new BleSpeaker("00:22:6C:00:00:40", "Speaker-BLE", "linkplay", "Home-WiFi", "secret");
        // The SSID is passed in quotes. The test expects success, and the speaker's join compares
        // the SSID as written with its own network, so the SDK must write it without the quotes.
        setUp(speaker, "\"Home-WiFi\"", "secret", outcome);
        // join(true) notifies DHCPOK with the address and uuid. The speaker process started next
        // at that address is the one the SDK must find to answer with a DeviceItem.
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
        // join(false) notifies error code 03, which the SDK reports as "DHCP timeout".
        speaker.join(false, IP, Sdk.uuid(IP));
        assertEquals("DHCP timeout", await("the outcome", 5, outcome::poll));
    }

    @Test
    public void speakerWithoutTheSetupCharacteristicFails() {
        BleSpeaker speaker = new BleSpeaker("00:22:6C:00:00:40", "Speaker-BLE", "linkplay", "Home-WiFi", "secret");
        // A service with the setup UUID but no characteristic.
        BluetoothGattService bare = new BluetoothGattService(BleSpeaker.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Replaces the speaker's own interceptor: the connection still comes up, but discovery
        // finds only the bare service.
        shadowOf(speaker.device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(bare);
            // Posted to the main looper so the state change arrives after connectGatt has
            // returned, as in the speaker's own accept.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).getGattCallback()
                    .onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
        connect(speaker, "Home-WiFi", "secret", outcome);
        assertEquals("Other errors", await("the outcome", 10, outcome::poll));
    }

    @Test
    public void connectionDroppedBeforeItIsUpIsClosedBeforeTheRetry() {
        BleSpeaker speaker = new BleSpeaker("00:22:6C:00:00:40", "Speaker-BLE", "linkplay", "Home-WiFi", "secret");
        List<BluetoothGatt> gatts = new ArrayList<>();
        // The first connection is reported disconnected at once; later ones are handed to the
        // speaker's accept.
        shadowOf(speaker.device).setGattConnectionInterceptor(g -> {
            gatts.add(g);
            if (gatts.size() > 1) speaker.accept.onNewGattConnection(g);
            else new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).getGattCallback()
                    .onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        });
        setUp(speaker, "Home-WiFi", "secret", outcome);
        // The first GATT must have been closed by the time setUp returns, and setUp returning
        // shows the retry reached the speaker.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
    }

    @Test
    public void oneConnectionGivesTheWifiASecondTime() {
        // BleBluetooth is driven directly, with no scan and no manager.
        bluetoothOn();
        BleSpeaker speaker = new BleSpeaker("00:22:6C:00:00:40", "Speaker-BLE", "linkplay", "Guest", "");
        BleBluetooth ble = new BleBluetooth(WiimuUpnpApplication.instance);
        ble.startConnect(speaker.device, "Home-WiFi", "secret");
        await("the first Wi-Fi", 15, speaker::credentials);
        // The link drops before the second startConnect on the same BleBluetooth object.
        speaker.drop();
        ble.startConnect(speaker.device, "Guest", "");
        // credentials reads the latest written bytes, and the first write is still there, so this
        // waits until the SSID is Guest.
        assertEquals("Guest", await("the second Wi-Fi", 15, () -> {
            String[] c = speaker.credentials();
            return c != null && c[0].equals("Guest") ? c[0] : null;
        }));
    }
}
