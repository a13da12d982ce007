/*
 * Bridges the device lists found by the UPnP manager to React Native and keeps the chosen cloud
 * device in local preferences. getDeviceList and refreshDeviceList read the device manager's list
 * on timers, keep only devices whose Alexa status is 0, and pass the result to JS as arrays built
 * by toWritableArray and toWritableMap. updateAlexaStatus writes each device's login state back
 * into that manager, which is what those filters read. Cloud-device calls persist the device's uid
 * and JSON, update the current device inherited from CommonDeviceManager, and may emit a change
 * event.
 */
package com.velsanor.manager

import android.os.Handler
import android.os.Looper
import com.android.wiimu.model.DeviceItem
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.velsanor.MainApplication
import com.velsanor.alexa.AlexaServiceManager
import com.velsanor.alexa.AmazonRequestAction
import com.velsanor.alexa.model.AmazonLoginInfo
import com.velsanor.cloud.callbackmodel.IotDeviceBean
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.local.util.LocalPreference
import com.velsanor.utils.JsonConvert
import com.velsanor.utils.log.LogsUtil
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object DeviceManager : CommonDeviceManager() {
    /**
     * Holds the two timers started by getDeviceList; each call clears them, so only the latest
     * call's callback fires.
     */
    private var disposables = CompositeDisposable()
    /**
     * Exposes the same main-thread handler that refreshDeviceList clears, so anything posted
     * through it is dropped on the next refresh.
     */
    val handler: Handler get() = mainHandler
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun updateAlexaStatus(item: DeviceItem) {
        // Asks for the device's Alexa login state and stores LOGIN as 1 and any other message as
        // 0. The item is written back to the UPnP manager so that later status-0 filters see the
        // new value.
        AmazonRequestAction.getUserInfo(
            item,
            "ALEXA",
            object : AmazonRequestAction.IAmazonLoginCallback {
                override fun onSuccess(loginInfo: AmazonLoginInfo) {
                    val deviceStatus = item.devStatus
                    when (loginInfo.msg) {
                        AmazonLoginInfo.LOGIN -> deviceStatus.setAlexaStatus(1)
                        AmazonLoginInfo.NOT_LOGIN -> deviceStatus.setAlexaStatus(0)
                        else -> deviceStatus.setAlexaStatus(0)
                    }
                    item.devStatus = deviceStatus
                    WiimuUpnpDeviceManager.me().updateDeivceItem(item)
                }

                override fun onFailed(responseCode: Int, e: Exception) {}
            })
    }

    private fun printDeviceList(list: List<DeviceItem>) {
        val builder = StringBuilder()
        // For devices named A and B this builds "0:A & 1:B & ", and the regex then strips the
        // trailing "& ".
        for ((index, item) in list.withIndex()) {
            builder.append(index.toString() + ":" + item.devStatus?.getDeviceName() + " & ")
        }
        LogsUtil.logDebug("LPRN_LOCAL_TAG", "printDeviceList: ${builder.replace(Regex("& $"), "")}")
    }

    /**
     * Uses the same keys as toWritableMap ("uuid" for the UPnP uuid, "nativeUUID" for the native
     * one), so a map produced there converts back here. The Alexa context is cleaned once the item
     * is built.
     */
    fun toDeviceItem(map: ReadableMap): DeviceItem {
        val item = DeviceItem().apply {
            val status = devStatus
            status.setIP(map.getString("ip"))
            status.setUpnp_uuid(map.getString("uuid"))
            status.setUuid(map.getString("nativeUUID"))
            status.setSSID(map.getString("ssid"))
            status.setAlexa_ver(map.getString("alexa_ver"))
            status.setDeviceName(map.getString("name"))
        }
        AlexaServiceManager.cleanContext()
        return item
    }

    fun toWritableArray(list: List<DeviceItem>?): WritableNativeArray {
        val array = WritableNativeArray()
        if (list == null) {
            return array
        }
        for (item in list) {
            array.pushMap(toWritableMap(item))
        }
        return array
    }

    fun toWritableMap(item: DeviceItem?): WritableNativeMap? {
        if (item == null) {
            return null
        }
        val map = WritableNativeMap()
        item.devStatus.let { status->
            map.putString("ip", status.getIP())
            map.putString("uuid", status.getUpnp_uuid())
            map.putString("nativeUUID", status.getUuid())
            map.putString("ssid", status.getSSID())
            map.putString("name", status.getDeviceName())
            map.putString("alexa_ver", status.getAlexa_ver())
        }
        return map
    }

    /**
     * Starts a search and then reports its result once, four seconds later. Clearing the
     * disposables first cancels the timers of any earlier call. A separate 15-minute timer cancels
     * the search.
     */
    fun getDeviceList(callback: Callback) {
        MainApplication.instance.beginSearch()
        MainApplication.isSearchRunning = true
        disposables.clear()
        disposables.add(
            Flowable.timer(15, TimeUnit.MINUTES, Schedulers.io())
                .subscribe { MainApplication.instance.cancelSearch() })
        disposables.add(
            Flowable.timer(4, TimeUnit.SECONDS, Schedulers.io()).subscribe {
                // only devices whose Alexa status is 0 (not logged in) are reported
                val devices = WiimuUpnpDeviceManager.me().getAllDevices().apply {
                    printDeviceList(this)
                }.filter { it.devStatus.getAlexaStatus() == 0 }
                callback.invoke(toWritableArray(devices))
                // Another search is scheduled only after the callback has been invoked.
                MainApplication.instance.scheduleSearch()
            })
    }

    fun updateCurrentCloudDevice(iotDeviceBean: IotDeviceBean, shouldEmit: Boolean) {
        LogsUtil.logDebug("LogTag", "updateCurrentCloudDevice: $iotDeviceBean")
        val deviceUid = iotDeviceBean.deviceUid
        // An empty uid stops the call before anything is persisted, updated or emitted.
        if (deviceUid.isEmpty()) {
            return
        }
        val deviceJson = GsonUtil.toJson(iotDeviceBean)
        LocalPreference.setLastDeviceUuid(deviceUid)
        LocalPreference.setLastDeviceJson(deviceJson)
        updateCurrentDevice(iotDeviceBean)
        if (shouldEmit) {
            // The event payload is built from the same JSON that was just saved, so JS and
            // preferences hold identical data.
            emitEvent(
                "LPCurrentDeviceChangeNotify",
                JsonConvert.jsonStringToWritableMap(deviceJson)
            )
        }
    }

    fun setCurrentCloudDevice(iotDeviceBean: IotDeviceBean) {
        LogsUtil.logVerbose(
            "LogTag",
            "setCurrentCloudDevice: lastIotDevice:$currentDevice -- newIotDevice:$iotDeviceBean"
        )
        // The update and event happen only when the uid changes; with no current device, any uid
        // counts as a change.
        if (iotDeviceBean.deviceUid != currentDevice?.deviceUid) {
            updateCurrentCloudDevice(iotDeviceBean, true)
        }
    }

    fun refreshDeviceList() {
        // Removes every pending callback on the main handler, so calls made in quick succession
        // collapse into one refresh.
        mainHandler.removeCallbacksAndMessages(null)
        // At 500 ms, an Alexa status request is sent for each master device. The emit at 1200 ms
        // only reflects answers that have arrived by then.
        mainHandler.postDelayed({
            WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems().apply {
                for (item in this) {
                    updateAlexaStatus(item)
                }
            }
        }, 500)
        mainHandler.postDelayed({
            WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems().apply {
                printDeviceList(this)
            }.filter { it.devStatus.getAlexaStatus() == 0 }.let { list->
                val array = toWritableArray(list)
                val map = WritableNativeMap().apply { putArray("devices", array) }
                emitEvent("LPDeviceListChangeNotify", map)
            }
        }, 1200)
    }

    fun setCurrentContactDevice(iotDeviceBean: IotDeviceBean) {
        LogsUtil.logVerbose("LogTag", "setCurrentContactDevice contactDevice:$iotDeviceBean")
        val json = GsonUtil.toJson(iotDeviceBean)
        // Only the JSON is stored; the current device is not changed and no event is sent.
        LocalPreference.setContactDevice(json)
    }
}
