/*
 * Drives setup of a device over its own access point in steps that share static state. isZentaLia
 * checks the phone's current Wi-Fi against configured SSID prefixes or fixed BSSID prefixes.
 * SearchTimer then polls the UPnP device list every 2 seconds for a device reporting the same SSID
 * and stores it as deviceItem. getApList and connectAp send HTTP commands to that device's IP
 * through the client from SoftlinkBase; once a connect reply arrives, ConnectTimer polls every 3
 * seconds until the device shows netstat 2. Results reach callers only through listener callbacks,
 * which run on OkHttp or Timer threads.
 */
package com.android.wiimu.softlink.presenter;

import static com.android.wiimu.softlink.modle.LOGTAG.SOFTLINK_TAG;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.softlink.config.SoftlinkConfig;
import com.android.wiimu.softlink.modle.ApScanItem;
import com.android.wiimu.softlink.util.SoftlistUtil;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftlinkPresenter extends SoftlinkBase {

    /**
     * The device found by SearchTimer. getApList and connectAp read its IP, and ConnectTimer is
     * built with it. It is cleared at the start of each isZentaLia.
     */
    private static DeviceItem deviceItem;

    public static DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public static void setDeviceItem(DeviceItem item) {
        deviceItem = item;
    }

    public static void setEncryption(int type) {
        SoftlinkConfig.setEncryptionMode(type);
    }

    public static void setSSID(String[] SSIDs) {
        SoftlinkConfig.setSSID(SSIDs);
    }

    /**
     * Reports wifiError when there is no connection info or the network does not match. Otherwise
     * it restarts the device search, so the outcome arrives later through wifiCorrect or timeout.
     */
    public static void isZentaLia(Context context, IWiFiListener listener) {
        setDeviceItem(null);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String mac = null;
        String ssid = null;
        if (wifiInfo == null) {
            if (listener != null) {
                listener.wifiError();
            }
            return;
        }
        mac = wifiInfo.getBSSID();
        // Android returns UTF-8 SSIDs wrapped in double quotes, so the quotes are stripped before
        // the prefix comparison and before SearchTimer compares against device SSIDs.
        ssid = wifiInfo.getSSID().replace("\"", "").trim();
        Log.i(SOFTLINK_TAG, mac + "  | " + ssid);
        boolean isZentalia = false;
        // The loop body runs once. A non-empty ARR_SSID makes SSID matching decide alone, and
        // BSSID matching is used only when no SSID prefixes are configured.
        do {
            if (SoftlinkConfig.ARR_SSID != null && SoftlinkConfig.ARR_SSID.length > 0) {
                isZentalia = isZentaliaBySSID(ssid);
                break;
            }
            isZentalia = isZentaliaByMAC(mac);
            break;
        } while (true);
        if (!isZentalia) {
            if (listener != null) {
                listener.wifiError();
            }
            return;
        }

        // Only one SearchTimer runs at a time; a repeated call cancels the earlier search, which
        // then reports nothing.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // This address is later written into the found device's status, and the HTTP requests then
        // use it.
        String ip = SoftlistUtil.makeDHCPIP(wifiManager);
        searchTimer = new SearchTimer(ssid, ip, listener);
        searchTimer.search();

    }

    private static boolean isZentaliaByMAC(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        // Each prefix is listed both with and without the leading zero of the first octet, so
        // either formatting of the BSSID matches.
        return mac.startsWith("00:22:6c") || mac.startsWith("00:25:92") || mac.startsWith("0:22:6c") || mac.startsWith("0:25:92");
    }

    private static boolean isZentaliaBySSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        // Prefix match, first hit wins: for example, a configured "AP" accepts the SSID "AP_12AB".
        for (int i = 0; i < SoftlinkConfig.ARR_SSID.length; i++) {
            if (ssid.startsWith(SoftlinkConfig.ARR_SSID[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the connect command asynchronously. It returns with no callback at all if init has not
     * run or no device has been found yet.
     */
    public static void connectAp(final String password, ApScanItem apScanItem, final IConnectListener listener) {
        if (mOkHttpClient == null) {
            return;
        }
        DeviceItem item = getDeviceItem();
        if (item == null) {
            return;
        }
        String URL = SoftlinkUrl.wlanConnectApEx(getDeviceItem().getDevStatus().getIP(), password, apScanItem);
        Log.i(SOFTLINK_TAG, "connectAp ssid: " + apScanItem.SSID);
        final Request request = new Request.Builder()
                .url(URL)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(SOFTLINK_TAG, "connectAp onFailure: " + e.getLocalizedMessage());
                if (listener != null) {
                    listener.connectFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, and the content is only logged. Any HTTP reply,
                // even an error status, starts ConnectTimer; only a transport failure reaches
                // connectFailure.
                Log.i(SOFTLINK_TAG, "connectAp onResponse: " + new String(response.body().bytes()));
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
                // The new timer tracks whatever deviceItem holds when the reply arrives, not the
                // device current when the request was sent.
                connectTimer = new ConnectTimer(SoftlinkPresenter.getDeviceItem(), listener);
                connectTimer.search();
            }
        });
    }

    /**
     * Asks the device for its scan list. Returns with no callback when init has not run or no
     * device is set. A reply that cannot be parsed still reaches onSuccess, as a partial or empty
     * list.
     */
    public static void getApList(final IAplistListener listener) {
        if (mOkHttpClient == null) {
            return;
        }
        DeviceItem item = getDeviceItem();
        if (item == null) {
            return;
        }
        String URL = SoftlinkUrl.wlanGetApListEx(getDeviceItem().getDevStatus().getIP());
        Request request = new Request.Builder()
                .url(URL)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(SOFTLINK_TAG, "getApList onFailure:" + e.getLocalizedMessage());
                if (listener != null) {
                    listener.onFailed(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = new String(response.body().bytes());
                Log.i(SOFTLINK_TAG, "getApList onResponse:" + result);
                boolean isError = false;
                try {
                    // The object is built only to test whether the reply parses as JSON.
                    JSONObject object = new JSONObject(result);
                } catch (Exception ex) {
                    isError = true;
                    ex.printStackTrace();
                }

                // a truncated response is cut after the last complete entry and closed again
                if (isError) {
                    // Example: a reply cut off as {"aplist":[{a},{b},{c keeps everything up to the
                    // last "}," and gains "]}", giving {"aplist":[{a},{b}]}. If there is no "},"
                    // the text is left unchanged, and getwlanApList then returns an empty list.
                    int lastIndex = result.lastIndexOf("},");
                    if (lastIndex != -1) {
                        result = result.substring(0, lastIndex + 1) + "]}";
                    }
                }
                List<ApScanItem> items = getwlanApList(result);
                if (listener != null) {
                    listener.onSuccess(items);
                }
            }
        });
    }

    /**
     * Holds the running search so that a later isZentaLia can cancel it.
     */
    static SearchTimer searchTimer;

    /**
     * Timer whose single repeating task, started by search, ends in timeout after 30 seconds or in
     * wifiCorrect once a device with the same SSID appears.
     */
    static class SearchTimer extends java.util.Timer {

        private final static long TIMEOUT = 30000l;
        String ssid = "";
        String ip = "10.10.10.254";
        IWiFiListener listener;

        SearchTimer(String ssid, String ip, IWiFiListener listener) {
            this.ssid = ssid;
            this.listener = listener;
            this.ip = ip;
        }

        public void search() {
            final long start = System.currentTimeMillis();
            // The first run comes after 10 ms, later runs every 2 seconds, all on the Timer's own
            // thread.
            schedule(new TimerTask() {
                @Override
                public void run() {
                    // cancel only stops future runs, so the run that reports timeout still scans
                    // the list once. A device found in that same run also gets wifiCorrect.
                    if ((System.currentTimeMillis() - start) > TIMEOUT) {
                        cancel();
                        if (listener != null) {
                            listener.timeout();
                        }
                    }
                    List<DeviceItem> list = WiimuUpnpDeviceManager.me().getAllDevices();
                    // The loop does not stop at the first match. If several devices carry the
                    // SSID, each one gets the IP and wifiCorrect, and the last one stays in
                    // deviceItem.
                    for (DeviceItem item : list) {
                        Log.i(SOFTLINK_TAG, ssid + "  | " + item.getDevStatus().getSSID());
                        if (ssid.equals(item.getDevStatus().getSSID())) {
                            item.getDevStatus().setIP(ip);
                            setDeviceItem(item);
                            cancel();
                            if (listener != null) {
                                listener.wifiCorrect(item);
                            }
                        }
                    }
                }

            }, 10l, 2000l);// every 2 seconds
        }
    }

    /**
     * Holds the running connect poll so that a newer connectAp reply can cancel it.
     */
    static ConnectTimer connectTimer;

    static class ConnectTimer extends java.util.Timer {

        /**
         * Two minutes, counted from the moment search starts.
         */
        private final static long TIMEOUT = 120000;
        private DeviceItem deviceItem;

        private IConnectListener listener;

        public ConnectTimer(DeviceItem deviceItem, IConnectListener listener) {
            this.deviceItem = deviceItem;
            this.listener = listener;
        }

        public void search() {
            WiimuUpnpDeviceManager.me().clearAll();
            final long start = System.currentTimeMillis();
            schedule(new TimerTask() {
                @Override
                public void run() {
                    if ((System.currentTimeMillis() - start) > TIMEOUT) {
                        cancel();
                        if (listener != null) {
                            listener.connectTimeout();
                        }
                    }
                    // Looks the device up by the uuid of the item captured at construction, not by
                    // its IP.
                    DeviceItem item = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.getUpnp_uuid());
                    // netstat 2 is the only value treated as online. Success is reported before
                    // cancel, and a run that has just reported connectTimeout can still report
                    // connectSuccess.
                    if (item != null && item.getDevStatus() != null && item.getDevStatus().getNetstat() == 2) {
                        Log.i(SOFTLINK_TAG, "device online success: " + item.getDevStatus().getDeviceName());
                        if (listener != null) {
                            listener.connectSuccess(item);
                        }
                        cancel();
                    } else {
                        Log.i(SOFTLINK_TAG, "device online failed");
                    }
                }

            }, 1000, 3000);// every 3 seconds
        }
    }

    /**
     * connectFailure fires only for a transport failure of the connect request; connectTimeout and
     * connectSuccess come from ConnectTimer's thread.
     */
    public interface IConnectListener {
        void connectFailure();

        void connectTimeout();

        void connectSuccess(DeviceItem item);
    }

    /**
     * wifiError is called synchronously from isZentaLia; wifiCorrect and timeout come from
     * SearchTimer's thread.
     */
    public interface IWiFiListener {

        void wifiError();

        void wifiCorrect(DeviceItem item);

        void timeout();
    }

    /**
     * onFailed receives only the IOException of the HTTP call; parse problems give onSuccess with
     * fewer items instead.
     */
    public interface IAplistListener {
        void onFailed(Exception e);

        void onSuccess(List<ApScanItem> items);
    }

    /**
     * Reads the aplist array and maps each entry to ApScanItem with Gson. On a JSONException it
     * returns the items added before the error, possibly none. Because the return sits in finally,
     * any other exception, such as a Gson error, is discarded as well.
     */
    static public List<ApScanItem> getwlanApList(String result) {
        List<ApScanItem> items = new ArrayList<ApScanItem>();
        try {
            Gson gson = new Gson();

            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("aplist");
            if (jsonArray == null || jsonArray.length() == 0) {
                return items;
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                ApScanItem ap = gson.fromJson(jsonObj.toString(), ApScanItem.class);
                items.add(ap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return items;
        }
    }

}
