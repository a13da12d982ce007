/*
 * Builds the command URLs for a device's httpapi.asp endpoint, using https or http according to
 * SoftlinkConfig.isEncrypted. A command's parameters follow its name, each one introduced by a
 * colon.
 */
package com.android.wiimu.softlink.presenter;

import com.android.wiimu.softlink.config.SoftlinkConfig;
import com.android.wiimu.softlink.modle.ApScanItem;
import com.android.wiimu.utils.ByteIntConverter;

public class SoftlinkUrl {

    static String getRequestPrefix() {
        if (SoftlinkConfig.isEncrypted()) {
            return "https://";
        } else {
            return "http://";
        }
    }

    private final static String COMMAND_URL = "/httpapi.asp?command=";

    /**
     * When Encry is NONE, the password is ignored and auth OPEN with an empty pwd is sent.
     * Otherwise pwd is the hex form of the password's bytes in the default charset, with the AP's
     * own Encry and Auth values. The SSID goes into the URL as is.
     */
    public static String wlanConnectApEx(String IP, String password, ApScanItem item) {
        String select_apssid = item.SSID;
        String select_channel = item.Channel + "";
        String select_auth = "OPEN";
        String select_encry = "NONE";
        String select_pwd = "";
        if (item.Encry.equals("NONE")) {
            select_encry = "NONE";
            select_auth = "OPEN";
            select_pwd = "";
        } else {
            select_pwd = ByteIntConverter.bytesToHexString(password.getBytes());
            select_encry = item.Encry;
            select_auth = item.Auth;
        }
        String linkparam = "wlanConnectApEx:ssid="
                + select_apssid
                + ":ch=" + select_channel
                + ":auth=" + select_auth
                + ":encry=" + select_encry
                + ":pwd=" + select_pwd
                + ":chext=1";

        return getRequestPrefix() + IP + COMMAND_URL + linkparam;
    }

    public static String wlanGetApListEx(String IP) {
        return getRequestPrefix() + IP + COMMAND_URL + "wlanGetApListEx";
    }

}
