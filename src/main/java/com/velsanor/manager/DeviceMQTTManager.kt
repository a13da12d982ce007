/*
 * Connects the phone to the cloud MQTT broker and takes a speaker through cloud registration.
 * initReactContext must run before initPhoneMqtt, which passes the phone's Android ID to
 * MqttHelper.registerPhone and then tracks connection state through a status callback.
 * registerDevice starts a chain of calls: it syncs the timezone and, on older firmware, first
 * writes a placeholder client config over UPnP. It then reads device info over UPnP, registers the
 * device with the cloud HTTP API, writes the returned credentials back to the speaker, and reports
 * the outcome to a RegisterDeviceListener. The singleton's isPhoneConnected flag, set by the MQTT
 * callback, also decides whether the refresh timer that follows registration fetches the cloud
 * device list.
 */
package com.velsanor.manager

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.TextUtils
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting
import com.android.wiimu.model.DeviceItem
import com.android.wiimu.model.pda.LWAAccountParam
import com.android.wiimu.upnp.DlnaPlayerData
import com.android.wiimu.upnp.IWiimuActionCallback
import com.android.wiimu.upnp.impl.WiimuUpnpActionCaller
import com.facebook.react.bridge.ReactApplicationContext
import com.velsanor.cloud.Constants
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.AddDeviceCallBack
import com.velsanor.cloud.callbackmodel.GetPDADeviceInfoCallBack
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.local.action.DeviceStatusHelper
import com.velsanor.mqtt.IotDeviceManager
import com.velsanor.mqtt.MqttHelper
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.OkHttpResponseItem
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.teleal.cling.model.action.ActionArgumentValue
import java.util.concurrent.TimeUnit

/**
 * 用来管理物理设备的MQTT 注册已经第三方服务器
 */
@SuppressLint("CheckResult")
object DeviceMQTTManager {
    private const val TAG = "IOT_SERVICE"

    /**
     * Keys read from the UPnP result map in fetchPdaDeviceInfo; each entry holds an
     * ActionArgumentValue whose value is a String.
     */
    private val deviceInfoKey = "GetDeviceInfo"
    private val uuidKey = "UUID"
    private val macKey = "MacAddress"

    /**
     * lateinit, so initPhoneMqtt throws UninitializedPropertyAccessException if initReactContext
     * has not set it first.
     */
    lateinit var reactContext: ReactApplicationContext

    /**
     * Last status passed to the MQTT callback; it stays null until the first callback.
     */
    var mqttStatus: AWSIotMqttClientStatus? = null

    /**
     * Uuid of the most recently registered device
     */
    var cachedUuid: String? = null

    /**
     * Holds the refresh timers started by applyCloudClientConfig; if it is set to null, the timers
     * are never added.
     */
    var disposables: CompositeDisposable? = CompositeDisposable()

    /**
     * Set to true only when Connected arrives while it is false, and cleared on ConnectionLost or
     * Reconnecting. It stops initPhoneMqtt from registering again and controls the later refreshes
     * at ticks 3 and 8.
     */
    var isPhoneConnected = false

    fun initReactContext(context: ReactApplicationContext) {
        reactContext = context
    }

    fun initPhoneMqtt() {
        LogsUtil.logDebug(TAG, "initPhoneMqtt phoneConnected:$isPhoneConnected")
        if (isPhoneConnected) {
            return
        }


        val context = reactContext
        // ANDROID_ID is stored as the phone uuid and used as the MQTT client identity.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        IOTLocalPreference.setPhoneUuid(androidId)

        LogsUtil.logDebug(TAG, "initPhoneMqtt androidId:$androidId")

        // register to cloud
        MqttHelper.registerPhone(context,
            androidId,
            "APP",
            "Android",
            object : AWSIotMqttClientStatusCallback {
                override fun onStatusChanged(status: AWSIotMqttClientStatus?, throwable: Throwable?) {
                    LogsUtil.logInfo(TAG, "mqtt status: $status  ${throwable ?: ""}")


                    mqttStatus = status

                    // Statuses other than the three named here are recorded in mqttStatus but
                    // otherwise ignored.
                    when (status!!) {
                        Connected -> {
                            // The device list is fetched once for each change to connected;
                            // repeated Connected callbacks do not fetch it again.
                            if (!isPhoneConnected) {
                                isPhoneConnected = true
                                IotDeviceManager.getCloudDeviceList(null)
                            }
                        }
                        ConnectionLost, Reconnecting -> {
                            isPhoneConnected = false
                            // On losing the connection, every known device is marked offline until
                            // the next Connected refetches the list.
                            IotDeviceManager.setAllOffline()
                        }
                        else -> {
                        }
                    }
                }
            }
        )
    }

    /**
     * Asks the speaker found by its upnp_uuid for its device-info JSON, uuid and MAC address, then
     * passes all three to addDeviceToCloud. UPnP failures go straight to listener.onFail.
     */
    private fun fetchPdaDeviceInfo(deviceItem: DeviceItem, listener: RegisterDeviceListener) {
        val upnpUuid = deviceItem.devStatus.upnp_uuid

        LogsUtil.logInfo(TAG, "getPDADeviceInfo upnpUuid:$upnpUuid")

        val renderer = DlnaPlayerData.me().getMediaRenderByuuid(upnpUuid)
        WiimuUpnpActionCaller.getAVTransportHelper()
            .getPDADeviceInfo(renderer, object : IWiimuActionCallback {
                override fun failure(e: Exception) {
                    LogsUtil.logInfo(TAG, "upnp getPDAdeviceInfo, failed:" + e.message)
                    listener.onFail(e)
                }

                override fun success(datamap: MutableMap<*, *>?) {
                    LogsUtil.logInfo(TAG, "getPDADeviceInfo success")
                    // A null or empty map is sent through failure(), so the listener still gets
                    // onFail.
                    if (datamap != null && !datamap.isEmpty()) {
                        val deviceInfoJson =
                            (datamap[deviceInfoKey] as ActionArgumentValue<*>).value as String
                        val uuid = (datamap[uuidKey] as ActionArgumentValue<*>).value as String
                        val macAddr = (datamap[macKey] as ActionArgumentValue<*>).value as String
                        val deviceInfo = GsonUtil.fromJson(
                            deviceInfoJson,
                            GetPDADeviceInfoCallBack::class.java
                        )
                        addDeviceToCloud(deviceItem, deviceInfo, uuid, macAddr, listener)
                    } else {
                        Exception("getPDADeviceInfo result == null").let {
                            failure(it)
                        }
                    }
                }
            })
    }

    /**
     * Registers the speaker with the cloud using the UPnP data. A missing response, a parse
     * failure, a non-"0" code or a null result is each sent to onError, which calls
     * listener.onFail and ends the chain.
     */
    private fun addDeviceToCloud(
        deviceItem: DeviceItem,
        deviceInfo: GetPDADeviceInfoCallBack,
        uuid: String,
        macAddr: String,
        listener: RegisterDeviceListener
    ) {
        val release = deviceItem.devStatus?.release

        // The release defaults to 0 when it is empty or not numeric. For example, "20190301"
        // parses to 20190301, which is at least 20181204, so v2Server is true; "abc" stays 0, so
        // v2Server is false.
        var rel = 0
        if (!TextUtils.isEmpty(release)) {
            try {
                rel = Integer.parseInt(release)
            } catch (e: java.lang.Exception) {
            }

        }
        val v2Server = rel >= 20181204
        var endpointName = deviceItem.devStatus?.deviceName ?: ""
        // Only the first endpoint's friendlyName is replaced, using the device name or an empty
        // string when there is none.
        if (!deviceInfo.endpoints.isNullOrEmpty()) {
            deviceInfo.endpoints!![0].friendlyName = endpointName
        }

        LogsUtil.logInfo(TAG, "iotAddDeviceToServices useV2Server:$v2Server")
        // macAddr is passed in three separate argument positions of registerDevice.
        IotRequestManager.getInstance().registerDevice(
            v2Server,
            endpointName,
            Constants.DEVICE_GROUP_NAME,
            uuid,
            macAddr,
            macAddr,
            Constants.DEVICE_TYPE_ID,
            macAddr,
            deviceInfo,
            null,
            object : HttpRequestUtils.ResultCallback<Any>() {

                override fun onError(e: Exception) {
                    LogsUtil.logWarn(TAG, "iotAddDeviceToServices is failed:$e")
                    listener.onFail(e)
                }

                override fun onSuccess(response: Any?) {

                    // A failure inside onSuccess is sent to onError and followed by return, so
                    // listener.onFail fires and no later step runs.
                    if (response == null) {
                        onError(Exception("response == null"))
                        return
                    }

                    val addCallback = GsonUtil.fromJson(
                        (response as OkHttpResponseItem).bodyText,
                        AddDeviceCallBack::class.java
                    )

                    if (addCallback == null) {
                        onError(Exception("addCallback == null"))
                        return
                    }

                    // Success is only the string code "0"; any other code, including null, becomes
                    // an error carrying the code and message.
                    if (TextUtils.equals(addCallback.code, "0")) {
                        LogsUtil.logInfo(TAG, "iotAddDeviceToServices result is success, code == 0.")
                    } else {
                        onError(Exception("code is ${addCallback.code},${addCallback.message}"))
                        return
                    }

                    val result = addCallback.result

                    if (result == null) {
                        onError(Exception("addCallback.result == null"))
                        return
                    }

                    // cachedUuid is set as soon as the UPnP write is started, before its result is
                    // known, so it is updated even if setPDAClientCfg later fails.
                    applyCloudClientConfig(deviceItem, result, listener )
                    cachedUuid = uuid
                }
            })
    }

    /**
     * Writes the cloud-issued identity, endpoint, certificate and key to the speaker over UPnP.
     * Only a successful write calls listener.onSuccess. A refresh timer then starts whatever the
     * outcome.
     */
    private fun applyCloudClientConfig(deviceItem: DeviceItem, result: AddDeviceCallBack.ResultBean, listener: RegisterDeviceListener) {
        val devStatus = deviceItem.devStatus
        val upnpUuid = devStatus.upnp_uuid

        val deviceToSet = DlnaPlayerData.me().getMediaRenderByuuid(upnpUuid)
        // In a raw string each \" stays as a backslash followed by a quote. The regex then removes
        // every whitespace character, including any inside the two preference values.
        val projectInfo = """
            {
                \"apiServer\" : \"${IOTLocalPreference.getApiServer()}\",
                \"clientId\" : \"${IOTLocalPreference.getClientId()}\"
            }
        """.replace("\\s".toRegex(), "")
        val pdaClientCfg = LWAAccountParam().apply {
            clientId = result.deviceUid
            endPoint = result.clientRestEndpoint
            certificateCrt = result.certificatePem
            privateKey = result.privateKey
            zentaliaHostInfo = projectInfo
        }

        LogsUtil.logInfo(TAG, "setPDAClientCfg projectInfo:$projectInfo")
        WiimuUpnpActionCaller.getAVTransportHelper()
            .setPDAClientCfg(deviceToSet, pdaClientCfg, object : IWiimuActionCallback {
                override fun failure(e: java.lang.Exception) {
                    LogsUtil.logInfo(TAG, "setPDAClientCfg failed " + e.message)
                    listener.onFail(e)
                }

                override fun success(map: MutableMap<*, *>) {
                    LogsUtil.logInfo(TAG, "setPDAClientCfg successfully")
                    listener.onSuccess()
                }
            })

        // 配置完成后的几秒内重新拉取云端设备列表
        disposables?.add(Flowable.intervalRange(0, 10, 1000, 1000, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribe {
                // intervalRange emits 0 to 9, one second apart, after a one-second delay, on the
                // io scheduler. Tick 0 (about 1 s) always fetches the list. Ticks 3 and 8 (about 4
                // s and 9 s) fetch it only while the phone's MQTT connection is down.
                if (it == 0L) {
                    IotDeviceManager.getCloudDeviceList(null)
                } else if (it == 3L || it == 8L) {
                    LogsUtil.logInfo(TAG, "intervalRange $it" + " getCloudDeviceList connected:$isPhoneConnected")

                    if (!isPhoneConnected) {
                        IotDeviceManager.getCloudDeviceList(null)
                    }
                }
            })
    }

    /**
     * Entry point of the registration chain; the listener receives the outcome of the last step
     * that runs.
     */
    fun registerDevice(deviceItem: DeviceItem, listener: RegisterDeviceListener) {

        // sync timezone
        DeviceStatusHelper.syncTimezone(deviceItem)

        var release = 0

        try {
            // A null or non-numeric release leaves 0, so such firmware takes the
            // placeholder-config path.
            release = deviceItem.devStatus.release.toInt()
        } catch (e: Exception) {
        }

        LogsUtil.logInfo(TAG, "registerDevice release:$release")
        // For example, release 20181204 is below 20190217, so it gets the placeholder config
        // first. In addDeviceToCloud it still counts as v2Server, since 20181204 is at least
        // 20181204.
        if (release < 20190217) {
            configurePdaClient(deviceItem, object : IWiimuActionCallback {
                override fun failure(e: java.lang.Exception) {
                    LogsUtil.logInfo(TAG, "setFakePDAInfo failed " + e.message)
                    listener.onFail(e)
                }

                override fun success(map: MutableMap<*, *>) {
                    LogsUtil.logInfo(TAG, "setFakePDAInfo successfully")
                    // fetchPdaDeviceInfo runs only after the placeholder write succeeds; a failed
                    // write ends the chain with onFail.
                    fetchPdaDeviceInfo(deviceItem, listener)
                }
            })
        } else {
            fetchPdaDeviceInfo(deviceItem, listener)
        }
    }

    /**
     * Writes a client config in which only zentaliaHostInfo carries data, built the same way as in
     * applyCloudClientConfig. The result goes straight to the caller's callback.
     */
    private fun configurePdaClient(deviceItem: DeviceItem, callback: IWiimuActionCallback) {
        val devStatus = deviceItem.devStatus
        val upnpUuid = devStatus.upnp_uuid


        val deviceToSet = DlnaPlayerData.me().getMediaRenderByuuid(upnpUuid)

        val projectInfo = """
            {
                \"apiServer\" : \"${IOTLocalPreference.getApiServer()}\",
                \"clientId\" : \"${IOTLocalPreference.getClientId()}\"
            }
        """.replace("\\s".toRegex(), "")


        // Every credential is a single space, not empty. Only zentaliaHostInfo carries real data.
        val pdaClientCfg = LWAAccountParam().apply {
            clientId = " "
            endPoint = " "
            certificateCrt = " "
            privateKey = " "
            zentaliaHostInfo = projectInfo
        }

        LogsUtil.logInfo(TAG, "setPDAClientCfg projectInfo:$projectInfo")
        WiimuUpnpActionCaller.getAVTransportHelper()
            .setPDAClientCfg(deviceToSet, pdaClientCfg, callback)
    }


    /**
     * onSuccess is called only after the final setPDAClientCfg succeeds; onFail receives the error
     * from whichever step failed first.
     */
    interface RegisterDeviceListener {
        fun onFail(e: Exception)

        fun onSuccess()

    }
}
