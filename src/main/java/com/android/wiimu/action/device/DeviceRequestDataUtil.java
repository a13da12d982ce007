/*
 * Builds URL templates for the device's HTTP command endpoint (httpapi.asp). Each getter puts the
 * scheme from getHeader in front of a path with "%s" slots that the caller fills in order: the
 * host first, then any command argument.
 */
package com.android.wiimu.action.device;

public class DeviceRequestDataUtil {

    private static boolean bNormalURL = true;
    private static String getHeader(){
        if(bNormalURL)
            return "http://";
        else
            return "https://";
    }

    public static String getDeviceNameUrl(){

        return getHeader()+"%s/httpapi.asp?command=setDeviceName:%s";
    }

    public static String getNetworkUrl(){
        return getHeader()+"%s/httpapi.asp?command=getNetwork";
    }
    public static String getStatusExUrl(){
        return getHeader()+"%s/httpapi.asp?command=getStatusEx";
    }

    public static String getGroupUrl() {
        // The second slot takes the entire command text, so this template is identical to the one
        // from getConnectApUrl.
        return getHeader()+"%s/httpapi.asp?command=%s";
    }

    public static String getSlaveListUrl() {
        return getHeader()+"%s/httpapi.asp?command=multiroom:getSlaveList";
    }

    public static String getUngroupUrl() {
        return getHeader()+"%s/httpapi.asp?command=multiroom:Ungroup";
    }

    public static String getExitgroupUrl() {
        // The second slot is the value appended after "SlaveKickout:".
        return getHeader()+"%s/httpapi.asp?command=multiroom:SlaveKickout:%s";
    }

    public static String getWLanGetAplistExUrl() {
        return getHeader()+"%s/httpapi.asp?command=wlanGetApListEx";
    }

    public static String getConnectApUrl() {
        return getHeader()+"%s/httpapi.asp?command=%s";
    }

    public static String getUpdateStatusUrl() {
        return getHeader()+"%s/httpapi.asp?command=getMvRemoteUpdateStatus";
    }

    public static String getUpdateStartUrl(){
        return getHeader()+"%s/httpapi.asp?command=getMvRemoteUpdateStart";
    }

    public static String getDownloadStatusUrl(){
        return getHeader()+"%s/httpapi.asp?command=getMvRomDownloadStatus";
    }

    public static String getUpdatePrecent(){
        return getHeader()+"%s/httpapi.asp?command=getMvRomBurnPrecent";
    }
}
