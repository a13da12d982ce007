/*
 * Sends settings and status commands to a device. Each method takes the URL that
 * DeviceActionConstants builds for that device and issues an asynchronous GET through the client
 * from HttpRequestUtils.getForDevice. Methods return at once, and results arrive on the supplied
 * IOkHttpRequestCallback. No state is kept between calls, and only setSwitchMode checks for a null
 * device.
 */
package com.velsanor.local.action;

import com.android.wiimu.model.DeviceItem;
import com.velsanor.utils.log.LogsUtil;
import com.velsanor.utils.okhttp.HttpRequestUtils;
import com.velsanor.utils.okhttp.IOkHttpRequestCallback;

public class DeviceSettingAction {

    /**
     * Both callback methods are empty, so the response and any error are dropped and the caller
     * learns nothing about the outcome.
     */
    public static void startCheck(DeviceItem device) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.startCheckUrl(device),
                new IOkHttpRequestCallback() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess(Object response) {
                    }
                });
    }

    /**
     * time becomes the RetryUpdate argument, e.g. 30 sends base + "RetryUpdate:30".
     */
    public static void retryUpdate(DeviceItem device, int time, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.retryUpdateUrl(device, time), callback);
    }

    public static void getStatusEx(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.getStatusExUrlForDevice(device), callback);
    }

    /**
     * Returns without sending when device is null; otherwise the request goes out with null passed
     * as the callback.
     */
    public static void setSwitchMode(DeviceItem device, String plugin) {
        if (device == null) {
            return;
        }
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.switchModeUrl(device, plugin), null);
    }

    public static void setLanguage(DeviceItem device, String zoneName, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.setLanguageUrl(device, zoneName), callback);
    }

    /**
     * The int widens to float in setTimezoneUrl, so timeZone 8 is sent as "setTimezone:8.0".
     */
    public static void setTimezone(DeviceItem device, int timeZone, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.setTimezoneUrl(device, timeZone), callback);
    }

    /**
     * get deviceInfo
     */
    public static void getDeviceInfo(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.getDeviceInfoUrl(device), callback);
    }

    public static void setWeatherLocation(DeviceItem device, String location, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.setWeatherLocationUrl(device, location), callback);
    }

    /**
     * This and checkMvRemoteUpdateStart send different commands: getMvRemoteUpdateStart here and
     * getMvRemoteUpdateStartCheck there.
     */
    public static void startMvRemoteUpdate(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.startMvRemoteUpdateUrl(device), callback);
    }

    public static void checkMvRemoteUpdateStart(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.getMvRemoteUpdateStartCheckUrl(device), callback);
    }

    public static void getDebugInfo(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.getDebugInfoUrl(device), callback);
    }

    /**
     * Only sends the command; anything that should happen after the device accepts it is left to
     * the callback.
     */
    public static void reboot(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.rebootUrl(device), callback);
    }

    public static void setTimezoneEx(DeviceItem device, int timeZone, int daylight, String tzname, IOkHttpRequestCallback
                                     callback) {
        // The URL is built first so the exact string can be logged before sending, e.g. (480, 0,
        // "Asia/Shanghai") logs and sends base + "setTimezoneEx:480:0:Asia/Shanghai".
        String url = DeviceActionConstants.setTimezoneExUrl(device, timeZone, daylight, tzname);
        LogsUtil.logDebug("LogTag", "setTimezoneEx url: " + url);
        HttpRequestUtils.getForDevice(device).getAsync(url, callback);
    }

    /**
     * Like reboot, this only issues the GET; success or failure is reported solely through the
     * callback.
     */
    public static void restoreToDefault(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.restoreToDefaultUrl(device), callback);
    }

    public static void getWeatherInfo(DeviceItem device, IOkHttpRequestCallback callback) {
        HttpRequestUtils.getForDevice(device).getAsync(DeviceActionConstants.getWeatherInfoUrl(device), callback);
    }
}
