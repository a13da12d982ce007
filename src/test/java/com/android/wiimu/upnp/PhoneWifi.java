package com.android.wiimu.upnp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.wiimu.app.WiimuUpnpApplication;

import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's Wi-Fi as the Android host reports it (Robolectric's ShadowWifiManager): the network it is on and its DHCP gateway. */
public final class PhoneWifi {
    private PhoneWifi() {
    }

    /** The phone is on ssid (access point bssid), its DHCP gateway at the loopback address gateway. */
    public static void join(String ssid, String bssid, String gateway) {
        WifiManager wifi = (WifiManager) WiimuUpnpApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // getConnectionInfo answers this WifiInfo, so the SDK sees the given SSID and BSSID.
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] o = gateway.split("\\.");
        // Needs four decimal octets, each 0..255: octets 1, 2, 3, 4 give 0x04030201. Fewer parts
        // throw, and a larger octet spills into the next byte.
        for (int i = 0; i < 4; i++) dhcp.gateway |= Integer.parseInt(o[i]) << (8 * i); // first octet in the low byte
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}
