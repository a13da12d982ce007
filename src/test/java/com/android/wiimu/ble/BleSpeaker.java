package com.android.wiimu.ble;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for a speaker in Wi-Fi setup mode as the phone's Bluetooth sees it, played through Robolectric's Bluetooth
 * shadows: it advertises its name and brand while the phone scans, accepts the GATT connection, serves its setup
 * service and characteristic, and answers the Wi-Fi credentials the phone writes with the outcome of joining the one
 * network in its range ("LP0.1:NETRES:..." notifications).
 */
public class BleSpeaker {
    static final UUID SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID SETUP = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    /** What it does with each GATT connection the phone opens: accepts it and serves its setup service. */
    public final ShadowBluetoothDevice.BluetoothGattConnectionInterceptor accept;
    private final BluetoothGattCharacteristic setup;
    private final byte[] advertisement;
    private final String network, password;
    /**
     * The last GATT connection accepted, replaced by each new one. credentials, join and drop act
     * on it, and join and drop need it set.
     */
    private BluetoothGatt gatt;

    /** A speaker named name whose scan record carries brand; network/password: the Wi-Fi it can join. */
    public BleSpeaker(String address, String name, String brand, String network, String password) {
        this.network = network;
        this.password = password;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        setup = new BluetoothGattCharacteristic(SETUP, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        setup.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(setup);
        accept = g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(setup);
            // Posted to the main looper so that the connected callback comes after connectGatt has
            // returned, not inside it.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).getGattCallback()
                    .onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        };
        shadowOf(device).setGattConnectionInterceptor(accept);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] n = name.getBytes(UTF_8), b = brand.getBytes(UTF_8);
        // Each advertising field is a length byte, then a type byte and its data; the length
        // counts type and data. "Speaker-BLE" is 11 bytes, so the length is 12.
        record.write(n.length + 1);
        record.write(0x09); // complete local name
        record.writeBytes(n);
        // Type byte, two company-id bytes, then the brand: "linkplay" is 8 bytes, so 11.
        record.write(b.length + 3);
        record.write(0xff); // manufacturer data: company id, then the brand
        record.writeBytes(new byte[]{0x5d, 0x00});
        record.writeBytes(b);
        advertisement = record.toByteArray();
    }

    /** Its advertisement reaches each scan the phone is running. */
    public void advertise() {
        // Only scans registered at this moment get the result; a scan started later never sees it.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, System.nanoTime());
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    /** The SSID and password of the phone's last Wi-Fi setup command, or null before it came. */
    public String[] credentials() {
        byte[] w = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        String cmd = w == null ? "" : new String(w, UTF_8);
        // Also null when the last write was anything other than a setup command.
        if (!cmd.startsWith("LP0.1:NETCFG:")) return null;
        String[] f = cmd.split(":");
        // Field 3 holds the SSID and field 5 the password, both as UTF-8 hex. split drops trailing
        // empty fields, so an empty password can leave fewer than six fields, and that gives "".
        return new String[]{text(f[3]), f.length > 5 ? text(f[5]) : ""};
    }

    /**
     * Joins the Wi-Fi the phone sent and notifies the outcome: the SSID not in range (01), a wrong password (04), no
     * DHCP answer from that network (03), else its address there and the UPnP uuid it will announce.
     */
    public String join(boolean dhcpAnswers, String ip, String uuid) {
        // The credentials must have arrived first, or c is null and this throws.
        String[] c = credentials();
        // Checked in order, SSID then password then DHCP, so a wrong SSID is what is reported even
        // when the password is wrong too. The uuid goes out without its "uuid:" prefix.
        String reply = !network.equals(c[0]) ? "LP0.1:NETRES:ERR:CODE:01" : !password.equals(c[1]) ? "LP0.1:NETRES:ERR:CODE:04"
                : !dhcpAnswers ? "LP0.1:NETRES:ERR:CODE:03" : "LP0.1:NETRES:DHCPOK:IP:" + ip + ":UUID:" + uuid.replace("uuid:", "");
        setup.setValue(reply.getBytes(UTF_8));
        // The notification is delivered inline on the caller's thread, unlike the posted
        // connection callback.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, setup);
        return reply;
    }

    /** Its BLE link drops, as when it leaves setup mode. */
    public void drop() {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static String text(String hex) {
        return new String(HexFormat.of().parseHex(hex), UTF_8);
    }
}
