/*
 * Holds the selected cloud device and the React context in companion fields that every subclass
 * shares, and uses them for two-way traffic: device shadow JSON goes out over MQTT and events go
 * to JavaScript. The shadow methods build their topic from the current device's uid, so a device
 * must be set first. emitEvent needs a bound context. findDeviceItem links the cloud device to a
 * local UPnP device by that same uid.
 */
package com.velsanor.manager

import android.text.TextUtils
import com.android.wiimu.model.DeviceItem
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.velsanor.cloud.callbackmodel.IotDeviceBean
import com.velsanor.mqtt.MqttHelper

abstract class CommonDeviceManager {

    var timeout = 25L;

    companion object {

        /**
         * This field lives in the companion, so one value is shared by every instance and
         * subclass. updateCurrentDevice and setCurrentDevice both write it.
         */
        internal var currentDevice: IotDeviceBean? = null
        internal var reactContext: ReactApplicationContext? = null

        fun getCurrentDevice(): IotDeviceBean? {
            return currentDevice
        }

        fun setCurrentDevice(device: IotDeviceBean?) {
            currentDevice = device
        }

        fun getReactContext(): ReactApplicationContext? {
            return reactContext
        }

        fun setReactContext(reactContext: ReactApplicationContext?) {
            Companion.reactContext = reactContext
        }

        fun bindReactContext(context: ReactApplicationContext) {
            setReactContext(context)
        }
    }

    fun updateCurrentDevice(device: IotDeviceBean) {
        currentDevice = device
    }

    // Publishes to the device's shadow update topic with the whitespace between JSON tokens stripped
    fun reportState(targetAction: String) {
        // With no current device, deviceUid resolves to null and the string template writes the
        // word null into the topic.
        val reportTopic = "\$aws/things/${currentDevice?.deviceUid}/shadow/update"
        // String values of targetAction keep their spaces. Example: "\"volume\": 5" becomes
        // {"state":{"reported":{"volume":5}}}.
        val reportState = compact(String.format("{ \"state\": { \"reported\": { %s } } }", targetAction))
        MqttHelper.publish(reportTopic, reportState)
    }

    /**
     * Uses the same topic as reportState. Only the key under state differs, desired instead of
     * reported, and the fragment is compacted the same way.
     */
    fun updateDesiredState(targetAction: String) {
        val desiredTopic = "\$aws/things/${currentDevice?.deviceUid}/shadow/update"
        val desiredState = compact(String.format("{ \"state\": { \"desired\": { %s } } }", targetAction))
        MqttHelper.publish(desiredTopic, desiredState)
    }

    /** The JSON without the whitespace between its tokens; string values keep theirs. */
    private fun compact(json: String): String =
        json.replace(Regex("(\"(?:\\\\.|[^\"\\\\])*\")|\\s")) { it.groupValues[1] }

    fun emitEvent(eventName: String, params: WritableNativeMap?) {
        val reactContext: ReactApplicationContext? = Companion.reactContext
        // Events sent before a context is bound, or while it has no active Catalyst instance, are
        // dropped rather than queued.
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(eventName, params)
        }
    }

    /**
     * This overload takes any other payload. A WritableNativeMap argument resolves to the overload
     * above because it is more specific.
     */
    fun emitEvent(eventName: String, params: Any?) {
        val reactContext: ReactApplicationContext? = Companion.reactContext
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(eventName, params)
        }
    }

    fun findDeviceItem(device: IotDeviceBean?): DeviceItem? {
        val uuid = device?.deviceUid
        if (TextUtils.isEmpty(uuid)) {
            return null
        }
        val manager = WiimuUpnpDeviceManager.me()
        // This is a linear scan: the first device whose status uuid equals the uid is returned,
        // and null means nothing matched.
        for (item in manager.getAllDevices()) {
            if (item.getDevStatus().uuid == uuid) {
                return item
            }
        }
        return null
    }

}
