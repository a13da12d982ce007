package com.android.wiimu.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.wiimu.softlink.util.SoftlistUtil;

/**
 * Tells whether the phone's Wi-Fi is a speaker's own hotspot.
 */
public class WiimuWifiScanner {
    /** The gateway a speaker's hotspot hands out (the master test in InnerWiimuUpnpBrowseListener). */
    private static final String SPEAKER_AP_GATEWAY = "10.10.10.254";

    /**
     * Null when the WifiManager service is missing.
     */
    public static WifiInfo getCurrentWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * True when the access point's BSSID has the speakers' vendor prefix (as SoftlinkPresenter
     * tests it) or the DHCP gateway is the speaker hotspot's address. No Wi-Fi gives false.
     */
    public static boolean isWiimuWifi(Context context) {
        // Taken from the application context so the WifiManager holds no Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null) {
            return false;
        }
        // Lower-cased so upper-case BSSIDs match too; a null BSSID becomes "" and fails the prefix
        // test.
        String bssid = info.getBSSID() == null ? "" : info.getBSSID().toLowerCase();
        if (bssid.matches("0?0:2(2:6c|5:92).*")) {
            return true;
        }
        // A gateway of 0 means no lease and is never formatted or compared.
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        return dhcp != null && dhcp.gateway != 0 && SPEAKER_AP_GATEWAY.equals(SoftlistUtil.makeDHCPIP(wifiManager));
    }
}
