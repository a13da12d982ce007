/*
 * Converts the Wi-Fi DHCP gateway address, stored as an int, into a dotted IPv4 string.
 */
package com.android.wiimu.softlink.util;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public class SoftlistUtil {


    /**
     * 获取DHCP网关IP
     */
    public static String makeDHCPIP(WifiManager wifiManager) {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int ipAddress = dhcpInfo.gateway;
        return new StringBuffer().append((ipAddress >> 0 & 0xff) + ".")
                .append((ipAddress >> 8 & 0xff) + ".")
                .append((ipAddress >> 16 & 0xff) + ".")
                .append(ipAddress >> 24 & 0xff).toString();
    }


}
