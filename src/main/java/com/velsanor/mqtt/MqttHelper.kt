/*
 * Forwards MQTT work for the app to the one shared MqttInstance, adding device registration in
 * front of the connection. registerPhone takes a device record cached in IOTLocalPreference under
 * the uuid, or else registers through IotRequestManager and caches the reply. Either way it ends
 * in connect, which builds a fresh client id and hands the endpoint and certificate material to
 * MqttInstance. publish, subscribeTopic and unsubscribeTopic reach the manager that connect
 * created, so they do nothing before a connect has run.
 */
package com.velsanor.mqtt

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.AddDeviceCallBack
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.OkHttpResponseItem

@NotProguard
object MqttHelper {

    @NotProguard
    interface OnMessageArrived{
        fun onNewMessage(message:String?)
    }

    fun disconnect() {
        MqttInstance.getInstance().disconnect()
    }

    fun connect(
        context: Context,
        result: AddDeviceCallBack.ResultBean,
        listener: AWSIotMqttClientStatusCallback
    ) {

        // The current time in milliseconds makes each connection's client id distinct; deviceUid
        // "d1" at millis 1000 gives "d1-1000".
        val clientId = result.deviceUid + "-" + System.currentTimeMillis()
        LogsUtil.logDebug("IOT_SERVICE", "startConnect: clientId = $clientId")
        MqttInstance.getInstance().connect(
            context.applicationContext,
            clientId,
            result.clientRestEndpoint,
            result.certificateUid,
            result.certificatePem,
            result.privateKey,
            listener
        )
    }

    fun registerPhone(
        context: Context, uuid: String,
        deviceGroupName: String, deviceTypeId: String,
        listener: AWSIotMqttClientStatusCallback
    ) {
        // If the flag is set but the cached JSON does not parse into a ResultBean, local is null
        // and the code falls through to register the device again.
        if (IOTLocalPreference.isRegistered(uuid)) {
            LogsUtil.logInfo("IOT_SERVICE", "device have been registered")
            val local = GsonUtil.fromJson(
                IOTLocalPreference.getRegisteredDevice(uuid),
                AddDeviceCallBack.ResultBean::class.java
            )
            if (local != null) {
                connect(context, local, listener)
                return
            }
        }
        val deviceName: String = Build.MODEL
        // The same MAC string is passed for three of the registerDevice arguments below.
        val macAddress: String = NetworkUtils.getMacAddress(context.applicationContext)
        IotRequestManager.getInstance()
            .registerDevice(
                true,
                deviceName, deviceGroupName, uuid,
                macAddress, macAddress, deviceTypeId, macAddress, null, null,
                object : HttpRequestUtils.ResultCallback<Any?>() {
                    // A failed request is only logged; the listener is never called, so no
                    // connection is attempted.
                    override fun onError(e: Exception) {
                        LogsUtil.logWarn("IOT_SERVICE", "iotAddDeviceToServices onFailure: " + e.message)
                    }

                    override fun onSuccess(response: Any?) {
                        if (response == null) {
                            return
                        }
                        // The cast assumes the HTTP layer delivers an OkHttpResponseItem; any
                        // other type throws ClassCastException here.
                        val reply: AddDeviceCallBack? = GsonUtil.fromJson(
                            (response as OkHttpResponseItem).bodyText,
                            AddDeviceCallBack::class.java
                        )
                        // A reply that does not parse, or has a missing or empty code, is dropped
                        // without a log line.
                        if (reply != null && !TextUtils.isEmpty(reply.code)) {
                            if (reply.code == "0" && reply.result != null) {
                                LogsUtil.logInfo(
                                    "IOT_SERVICE",
                                    "iotAddDeviceToServices result is successed, code == 0."
                                )
                                // The cache is written before connecting, so the next
                                // registerPhone call for this uuid skips the HTTP request and goes
                                // through the branch at the top.
                                IOTLocalPreference.setRegistered(uuid, true)
                                IOTLocalPreference.setRegisteredDevice(
                                    uuid,
                                    GsonUtil.toJson(reply.result)
                                )
                                connect(context, reply.result!!, listener)
                            } else {
                                LogsUtil.logWarn(
                                    "IOT_SERVICE",
                                    "iotAddDeviceToServices result is successed, but code is not 0. failed:" + reply.message
                                )
                            }
                        }
                    }
                })
    }

    fun unsubscribeTopic(
        topic: String
    ) {
        MqttInstance.getInstance().unsubscribeTopic(topic)
    }

    fun publish(
        topic: String,
        message: String
    ) {
        MqttInstance.getInstance().publish(topic, message)
    }

    fun subscribeTopic(
        topic: String,
        deviceUid: String,
        listener:OnMessageArrived
    ) {
        // Adapts the caller's listener to MqttInstance's interface, passing each message string
        // through unchanged, null included.
        MqttInstance.getInstance().subscribeTopic(topic, deviceUid, object : MqttInstance.OnMessageArrived{
            override fun onNewMessage(response: String?) {
                listener.onNewMessage(response)
            }

        })
    }

    fun reconnect() {
        MqttInstance.getInstance().reconnect()
    }
}
