/*
 * Builds the command URLs the app sends to a networked device; nothing is sent here. Most methods
 * append a command keyword, plus any arguments separated by colons, to the prefix that
 * HttpRequestUtils.buildBaseUrl returns for the DeviceItem. getStatusExUrl and
 * getDebugInfoUrlForHost assemble http(s)://host/httpapi.asp?command=... themselves for a bare
 * host. sysLogUrl points at a file path, and alertGetUrl and talkSetAlarmToneUrl start from
 * buildSlaveUrl. Arguments are concatenated as given, with no encoding or range checks.
 */
package com.velsanor.local.action;

import com.android.wiimu.model.DeviceItem;
import com.velsanor.utils.okhttp.HttpRequestUtils;

public class DeviceActionConstants {

    /**
     * Produces exactly the same string as getUpdateServerUrlUpper.
     */
    public static String getUpdateServerUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "GetUpdateServer";
    }

    /**
     * bssid 0 selects devConnected and any other value selects routerConnected, e.g. bssid 3
     * yields base + "routerConnected".
     */
    public static String connectionStatusUrl(DeviceItem deviceItem, int bssid) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpRequestUtils.buildBaseUrl(deviceItem));
        if (bssid == 0) {
            sb.append("devConnected");
        } else {
            sb.append("routerConnected");
        }
        return sb.toString();
    }

    /**
     * The name is appended after the colon as given; no hex conversion happens in this method.
     */
    public static String setHexDeviceNameUrl(DeviceItem deviceItem, String name) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "setHexDeviceName:" +
                name;
    }

    /**
     * Each %s renders its argument with String.valueOf, so (-300, 60, "America/New_York") gives
     * base + "setTimezoneEx:-300:60:America/New_York".
     */
    public static String setTimezoneExUrl(DeviceItem deviceItem, int utcMinutes, int dstOffsetMins, String timezoneId) {
        return String.format("%ssetTimezoneEx:%s:%s:%s",
                HttpRequestUtils.buildBaseUrl(deviceItem),
                utcMinutes,
                dstOffsetMins,
                timezoneId);
    }

    public static String getStatusExUrlForDevice(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "getStatusEx";
    }

    /**
     * dhcp and ip are joined with colons, e.g. dhcp 1 gives base + "setNetwork:1:" followed by the
     * ip text.
     */
    public static String setNetworkUrl(DeviceItem deviceItem, int dhcp, String ip) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "setNetwork:" + dhcp + ":" + ip;
    }

    public static String restoreToDefaultUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "restoreToDefault";
    }

    public static String setMvRemoteSilenceOtaTimeUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "setMvRemoteSilenceOTATime:";
    }

    public static String getStatusExUrl(String ip, boolean isHttps) {
        StringBuilder builder = new StringBuilder();
        builder.append(isHttps ? "https://" : "http://").append(ip);
        builder.append("/httpapi.asp?command=").append("getStatusEx");
        return builder.toString();
    }

    /**
     * The plugin name follows the fixed prefix setPlayerCmd:switchmode: with no separator added.
     */
    public static String switchModeUrl(DeviceItem deviceItem, String plugin) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "setPlayerCmd:switchmode:" + plugin;
    }

    public static String getShutdownUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getShutdown";
    }

    public static String getMvRomBurnPercentUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getMvRomBurnPrecent";
    }

    public static String getMvRomDownloadStatusUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getMvRomDownloadStatus";
    }

    public static String getMvRemoteUpdateStartCheckUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getMvRemoteUpdateStartCheck";
    }

    public static String getMvRemoteUpdateStatusUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getMvRemoteUpdateStatus";
    }

    public static String getDeviceInfoUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "getDeviceInfo";
    }

    /**
     * A colon also follows the location, so "Paris" gives base + "setWeatherLocation:Paris:".
     */
    public static String setWeatherLocationUrl(DeviceItem deviceItem, String location) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "setWeatherLocation:" + location + ":";
    }

    public static String setSsidUrl(DeviceItem deviceItem, String ssid) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "setSSID:" + ssid;
    }

    public static String getSyslogIpUrl(DeviceItem deviceItem, String ip) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getsyslog:ip:" + ip;
    }

    public static String setUpdateServerUrl(DeviceItem deviceItem, String server) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpRequestUtils.buildBaseUrl(deviceItem));
        sb.append("SetUpdateServer:");
        sb.append(server);
        return sb.toString();
    }

    public static String autoPlayGetUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "AutoPlayGet";
    }

    /**
     * The multiroom: commands in this class share this prefix; those that take an ip append it
     * after the command name.
     */
    public static String getSlaveListUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:getSlaveList";
    }

    public static String getStatusExIpUrl(DeviceItem deviceItem, String ip) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getStatusEx:ip:" + ip;
    }

    public static String eqGetUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "EQGet";
    }

    /**
     * true selects EQEnable and false selects EQDisable; neither command takes an argument.
     */
    public static String eqEnableUrl(DeviceItem deviceItem, boolean enable) {
        String command = enable ? "EQEnable" : "EQDisable";
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + command;
    }

    public static String slaveMaskUrl(DeviceItem deviceItem, String ipAddress) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:SlaveMask:" + ipAddress;
    }

    public static String slaveKickoutUrl(DeviceItem deviceItem, String ipAddress) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:SlaveKickout:" + ipAddress;
    }

    public static String ungroupUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:Ungroup";
    }

    /**
     * The bass value is written as a decimal integer, e.g. 5 gives base + "EQSet:Bass:5";
     * eqSetTrebleUrl follows the same pattern.
     */
    public static String eqSetBassUrl(DeviceItem deviceItem, int bass) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "EQSet:Bass:" + bass;
    }

    public static String getNetworkUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getNetwork";
    }

    public static String slaveUnMaskUrl(DeviceItem deviceItem, String ipAddress) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:SlaveUnMask:" + ipAddress;
    }

    public static String getDebugInfoUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getDebugInfo";
    }

    public static String setDeviceNameUrl(DeviceItem deviceItem, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(HttpRequestUtils.buildBaseUrl(deviceItem));
        sb.append("setDeviceName:");
        sb.append(name);
        return sb.toString();
    }

    /**
     * Same shape as getStatusExUrl, with getDebugInfo as the command and a host string instead of
     * a DeviceItem.
     */
    public static String getDebugInfoUrlForHost(String host, boolean isHttps) {
        StringBuilder sb = new StringBuilder();
        sb.append(isHttps ? "https://" : "http://");
        sb.append(host);
        sb.append("/httpapi.asp?command=");
        sb.append("getDebugInfo");
        return sb.toString();
    }

    /**
     * The ip comes first and then the channel, e.g. channel 1 gives base +
     * "multiroom:SlaveChannel:" + ip + ":1".
     */
    public static String setSlaveChannelUrl(DeviceItem deviceItem, String ip, int channel) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:SlaveChannel:" + ip + ":" + channel;
    }

    public static String wlanGetApListUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "wlanGetApListEx";
    }

    public static String setSlaveDeviceNameUrl(DeviceItem deviceItem, String ip, String name) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:SlaveDeviceName:" + ip + ":" + name;
    }

    public static String rebootUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "reboot";
    }

    /**
     * Same layout as setSlaveChannelUrl, with the volume integer as the last field.
     */
    public static String setSlaveVolumeUrl(DeviceItem deviceItem, String ipAddress, int volume) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "multiroom:SlaveVolume:" + ipAddress + ":" + volume;
    }

    public static String getSyslogUrl(DeviceItem deviceItem) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "getsyslog";
    }

    /**
     * Sent on the device's own base URL; talkSetAlarmToneUrl sends the same command through
     * buildSlaveUrl instead.
     */
    public static String talkSetAlarmToneIntUrl(DeviceItem deviceItem, int tone) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "talksetAlarmTone:" + tone;
    }

    public static String eqSetTrebleUrl(DeviceItem deviceItem, int treble) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "EQSet:Treble:" + treble;
    }

    /**
     * Returns exactly what getUpdateServerUrl returns.
     */
    public static String getUpdateServerUrlUpper(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "GetUpdateServer";
    }

    public static String startCheckUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "StartCheck";
    }

    /**
     * Yields the same string as getMvRemoteUpdateStartUrl, because both send
     * getMvRemoteUpdateStart.
     */
    public static String startMvRemoteUpdateUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "getMvRemoteUpdateStart";
    }

    public static String mcuKeyShortClickUrl(DeviceItem deviceItem, int key) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "MCUKeyShortClick:" + key;
    }

    /**
     * Unlike the base-URL methods, the colon before the command is written here, right after
     * whatever buildSlaveUrl returns.
     */
    public static String alertGetUrl(DeviceItem deviceItem, String ip) {
       return HttpRequestUtils.buildSlaveUrl(deviceItem, ip) + ":alertget";
    }

    /**
     * e.g. tone 3 gives buildSlaveUrl(deviceItem, ip) + ":talksetAlarmTone:3".
     */
    public static String talkSetAlarmToneUrl(DeviceItem deviceItem, String ip, int tone) {
        return HttpRequestUtils.buildSlaveUrl(deviceItem, ip) + ":talksetAlarmTone:" + tone;
    }

    public static String getMvRemoteUpdateStartUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "getMvRemoteUpdateStart";
    }

    /**
     * Float concatenation prints whole values with ".0", so 8 becomes "setTimezone:8.0" and -5.5
     * becomes "setTimezone:-5.5".
     */
    public static String setTimezoneUrl(DeviceItem deviceItem, float timeZone) {
        return  HttpRequestUtils.buildBaseUrl(deviceItem) + "setTimezone:" + timeZone;
    }

    public static String wlanGetConnectStateUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "wlanGetConnectState";
    }

    /**
     * appendStatusUrl, appendCommandUrl and appendQueryUrl behave identically, each returning base
     * + tail with tail used verbatim.
     */
    public static String appendStatusUrl(DeviceItem deviceItem, String tail) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + tail;
    }

    public static String setGroupNameUrl(DeviceItem deviceItem, String tail) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "setGroupName:" + tail;
    }

    /**
     * isSecureDevice picks the scheme and the host is the device status IP, giving
     * http(s)://<ip>/data/sys.log, a file path rather than an httpapi command.
     */
    public static String sysLogUrl(DeviceItem deviceItem) {
        StringBuilder sb = new StringBuilder();
        boolean isHttps = HttpRequestUtils.isSecureDevice(deviceItem);
        sb.append(isHttps ? "https://" : "http://");
        sb.append(deviceItem.getDevStatus().getIP());
        sb.append("/data/sys.log");
        return sb.toString();
    }

    public static String appendCommandUrl(DeviceItem deviceItem, String tail) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + tail;
    }

    public static String appendQueryUrl(DeviceItem deviceItem, String tail) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + tail;
    }

    /**
     * seconds is written as a decimal integer, e.g. 60 gives base + "setShutdown:60".
     */
    public static String setShutdownUrl(DeviceItem deviceItem, int seconds) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "setShutdown:" + seconds;
    }

    public static String getWeatherInfoUrl(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "getWeatherInfo";
    }

    public static String setLanguageUrl(DeviceItem deviceItem, String zoneName) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "setLanguage:" + zoneName;
    }

    public static String timeSyncUrl(DeviceItem deviceItem, String time) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "timeSync:" + time;
    }

    /**
     * Variant of alertGetUrl that uses the device's own base URL and no leading colon.
     */
    public static String alertGetUrlPlain(DeviceItem deviceItem) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "alertget";
    }

    public static String setHideSsidUrl(DeviceItem deviceItem, String hide) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "setHideSSID:" + hide;
    }

    public static String retryUpdateUrl(DeviceItem deviceItem, int time) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "RetryUpdate:" + time;
    }

    public static String autoPlaySetUrl(DeviceItem deviceItem, String autoPlaySource) {
        return HttpRequestUtils.buildBaseUrl(deviceItem) + "AutoPlaySet:" + autoPlaySource;
    }

}
