/*
 * Turns device-setting requests into React Native callbacks: each public method starts an
 * asynchronous request through DeviceSettingAction and answers by invoking the callback with a
 * numeric code and then a payload or message. checkUpdate chains the update check, a status fetch
 * and a device-info fetch. On the way, getStatus stores the parsed status on the DeviceItem, which
 * getDeviceInfo and syncTimezone later read. A null response is sent down the same error path as a
 * failed request.
 */
package com.velsanor.local.action

import android.text.TextUtils
import com.android.wiimu.model.DeviceItem
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.local.model.DeviceInfo
import com.velsanor.local.model.DeviceStatusConvert
import com.velsanor.local.util.SPUtil
import com.velsanor.utils.JsonConvert
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.IOkHttpRequestCallback
import com.velsanor.utils.okhttp.OkHttpResponseItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceStatusHelper {
    /**
     * Key under which the last update time is stored; getDeviceInfo reads it, and being a var it
     * can be reassigned.
     */
    var lastUpdateTime = "last_update_time"
    /**
     * These are Int constants, so dividing an offset by them truncates toward zero.
     */
    private const val MILLIS_PER_HOUR = 1000 * 60 * 60 // 1 hour
    private const val MILLIS_PER_MINUTE = 1000 * 60 // 1 minute

    /**
     * A failure at either step invokes the callback with 3 and the message. The status is stored
     * on the device before the second request, so it stays set even if that request fails.
     */
    private fun getStatus(device: DeviceItem, callback: Callback) {
        DeviceSettingAction.getStatusEx(device,  object : IOkHttpRequestCallback() {
            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "startUpdate onFailure: ${e.message}")
                callback.invoke(3, e.message)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    onError(Exception("response == null"))
                    return
                }
                val status = (response as OkHttpResponseItem).bodyText
                LogsUtil.logDebug("LPRN_LOCAL_TAG", "getStatusEx onSuccess: ${status}")
                val devStatus = DeviceStatusConvert.convertDeviceStatus(status)
                device.devStatus = devStatus

                DeviceSettingAction.getDeviceInfo(device,  object : IOkHttpRequestCallback() {
                    override fun onError(e: Exception) {
                        LogsUtil.logInfo("LPRN_LOCAL_TAG", "getDeviceInfo onFailure: ${e.message}")
                        callback.invoke(3, e.message)
                    }

                    override fun onSuccess(res: Any?) {
                        if (res == null) {
                            onError(Exception("response == null"))
                            return
                        }
                        val json = (res as OkHttpResponseItem).bodyText
                        val deviceInfo = GsonUtil.fromJson(json, DeviceInfo::class.java)

                        LogsUtil.logDebug("LPRN_LOCAL_TAG", "getDeviceInfo onSuccess: $deviceInfo")
                        // A body that Gson cannot turn into DeviceInfo ends the chain with code 3.
                        if (deviceInfo == null) {
                            callback.invoke(3, "getDeviceInfo == null")
                            return
                        }

                        // The success code comes from the status of the first request, not from
                        // the device info, and the message is empty.
                        val code = devStatus.versionUpdate.toInt()

                        callback.invoke(code, "")
                    }
                })
            }
        })
    }

    /**
     * Serializes with Gson and converts the JSON string, so nested fields reach React Native as
     * nested maps.
     */
    fun toWritableMap(deviceInfo: DeviceInfo?): WritableNativeMap {
        val json = GsonUtil.toJson(deviceInfo)
        return JsonConvert.jsonStringToWritableMap(json)
    }

    /**
     * Sets the device timezone, using the DST-aware call on newer firmware.
     */
    fun syncTimezone(deviceItem: DeviceItem) {
        // Stays 0 when the status has no release or it is not numeric, which selects the older
        // setTimezone.
        var release = 0
        try {
            val devStatus = deviceItem.devStatus
            release = devStatus.release.toInt()
        } catch (ignored: Exception) {
        }
        LogsUtil.logInfo("LogTag", "setTimezone release:$release")
        // This is a numeric compare: release 20190401 uses setTimezoneEx, and 20180101 uses
        // setTimezone. The callback is null, so the outcome is only logged.
        if (release >= 20190331) {
            setTimezoneEx(deviceItem, null)
        } else {
            setTimezone(deviceItem, null)
        }
    }

    /**
     * Checks for an update, then reports the update state of the device.
     */
    fun checkUpdate(deviceItem: DeviceItem, callback: Callback) {
        // The check's reply is not read. On success getStatus runs, so the caller's callback gets
        // its final code from getStatus.
        DeviceSettingAction.checkMvRemoteUpdateStart(deviceItem, object : IOkHttpRequestCallback() {
            override fun onError(e: Exception) {
                callback.invoke(3, e.message)
            }

            override fun onSuccess(response: Any?) {
                getStatus(deviceItem, callback)
            }
        })
    }

    /**
     * @description 获取时区偏移量（基于DST）
     * @return 时区偏移量, in minutes
     */
    fun getDstOffset(): Int {
        val cal = Calendar.getInstance()
        cal.time = Date(System.currentTimeMillis())
        // DST_OFFSET is in milliseconds for now in the default zone: 3,600,000 gives 60, and it is
        // 0 outside DST.
        val timeZoneOffset = cal[Calendar.DST_OFFSET] / MILLIS_PER_MINUTE
        LogsUtil.logDebug("LogTag", "getDstOffset : $timeZoneOffset")
        return timeZoneOffset
    }

    /**
     * Fetch device information
     *
     * @param deviceItem
     * @param callback
     */
    fun getDeviceInfo(deviceItem: DeviceItem, callback: Callback) {
        // Every path sends a map with an empty "status" array. Failure gives code 1 and the
        // message; success gives 0, the data and "".
        DeviceSettingAction.getDeviceInfo(deviceItem, object : IOkHttpRequestCallback() {
            override fun onError(e: Exception) {
                LogsUtil.logWarn("LPRN_LOCAL_TAG", "getDeviceInfo onFailure: ${e.message}")
                val writableMap = WritableNativeMap()
                writableMap.putArray("status", WritableNativeArray())
                callback.invoke(1, writableMap, e.message)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    onError(Exception("response == null"))
                    return
                }

                val writableMap = WritableNativeMap()
                writableMap.putArray("status", WritableNativeArray())

                val json = (response as OkHttpResponseItem).bodyText

                val deviceInfo = GsonUtil.fromJson(json, DeviceInfo::class.java)

                LogsUtil.logDebug("LPRN_LOCAL_TAG", "getDeviceInfo onSuccess: $deviceInfo")
                if (deviceInfo == null) {
                    callback.invoke(1, writableMap, "getDeviceInfo == null")
                    return
                }

                // Reads the status already stored on the device, for example by getStatus. It is
                // not refreshed here.
                val deviceStatus = deviceItem.devStatus
                var firmware: String? = deviceStatus.firmware
                // The anchored pattern removes one leading dot only: ".4.2" becomes "4.2", "..4"
                // becomes ".4", and null stays null.
                firmware = firmware?.replace(Regex("^\\."), "")

                deviceInfo.firmware = firmware
                deviceInfo.newVersionInfo = ""
                // 获取最后更新时间
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // The time is formatted in the default locale and zone. The current time is passed
                // to SPUtil.getLong as the default value.
                deviceInfo.lastUpdateDate = format.format(Date(SPUtil.getLong(lastUpdateTime, System.currentTimeMillis())))

                val data = toWritableMap(deviceInfo)
                callback.invoke(0, data, "")
            }
        })
    }

    /**
     * startUpdate for modules
     *
     * @param deviceItem
     * @param callback
     */
    fun startUpdate(deviceItem: DeviceItem, callback: Callback) {

        DeviceSettingAction.startMvRemoteUpdate(deviceItem, object : IOkHttpRequestCallback() {
            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "startUpdate onFailure: ${e.message}")
                callback.invoke(1, e.message)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    onError(Exception("response == null"))
                    return
                }

                val status = (response as OkHttpResponseItem).bodyText

                LogsUtil.logDebug("LPRN_LOCAL_TAG", "startUpdate onSuccess: ${status}")

                // Only a body exactly equal to "OK" gives code 0. Any other text is passed back
                // with code 1.
                if (TextUtils.equals(status, "OK")) {
                    callback.invoke(0, status)
                } else {
                    callback.invoke(1, status)
                }
            }
        })
    }

    /**
     * @description 设置时区
     */
    fun setTimezone(deviceItem: DeviceItem, callback: Callback?) {
        val timeZone = TimeZone.getDefault()
        // rawOffset excludes DST, and the division keeps whole hours: +5:30 (19,800,000 ms) sends
        // 5, and -3:30 sends -3.
        val timeZoneOffset = timeZone.rawOffset / MILLIS_PER_HOUR

        DeviceSettingAction.setTimezone(deviceItem, timeZoneOffset, object : IOkHttpRequestCallback() {
            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "setTimezone onFailure: ${e.message}")
                callback?.invoke(1, e.message)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    onError(Exception("response == null"))
                    return
                }

                val status = (response as OkHttpResponseItem).bodyText

                LogsUtil.logDebug("LPRN_LOCAL_TAG", "setTimezone onSuccess: $status")
                // The same rule applies: "OK" gives 0, and any other body gives 1 with the text.
                if (TextUtils.equals(status, "OK")) {
                    callback?.invoke(0, status)
                } else {
                    callback?.invoke(1, status)
                }
            }
        })
    }

    /**
     * @description 设置时区, 支持夏令时.
     */
    fun setTimezoneEx(deviceItem: DeviceItem, callback: Callback?) {
        val timeZone = TimeZone.getDefault()
        // Minutes keep half-hour zones: raw +5:30 without DST sends 330, 0 and the zone id.
        val rawOffsetMinutes = timeZone.rawOffset / MILLIS_PER_MINUTE
        // In summer at raw +1 with DST +1 this sends 120, 60 and the zone id (minutes).
        val dstOffsetMinutes = getDstOffset()

        DeviceSettingAction.setTimezoneEx(
            deviceItem,
            rawOffsetMinutes+dstOffsetMinutes,dstOffsetMinutes, timeZone.id, object : IOkHttpRequestCallback() {
            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "setTimezoneEx onFailure: ${e.message}")
                callback?.invoke(1, e.message)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    onError(Exception("response == null"))
                    return
                }

                val status = (response as OkHttpResponseItem).bodyText
                LogsUtil.logDebug("LPRN_LOCAL_TAG", "setTimezoneEx onSuccess: $status")
                if (TextUtils.equals(status, "OK")) {
                    callback?.invoke(0, status)
                } else {
                    callback?.invoke(1, status)
                }

            }
        })
    }
}
