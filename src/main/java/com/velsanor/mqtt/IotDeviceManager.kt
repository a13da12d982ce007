/*
 * Keeps an in-memory registry of gateway devices keyed by device UID, fills it from the cloud
 * device list and keeps it in sync through AWS IoT shadow MQTT topics. handleIotDeviceList
 * rebuilds the registry, picks a contact device and reports the list to React Native. It then
 * calls subscribeCurrentDevices, which subscribes each device's shadow topics and staggers shadow
 * get requests to online devices. Incoming shadow messages go to handleGetShadow and
 * handleUpdateShadow, which update the captured bean in place, record Alexa state and pass OTA and
 * setting changes on. Changes are pushed to JavaScript as LPCloudDeviceListChangeNotify events,
 * which are silently dropped until initRnContext has been called.
 */
package com.velsanor.mqtt

import android.annotation.SuppressLint
import android.text.TextUtils
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.velsanor.cloud.Constants
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.IotDeviceBean
import com.velsanor.cloud.callbackmodel.IotDeviceListCallBack
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.local.util.LocalPreference
import com.velsanor.manager.CommonDeviceManager
import com.velsanor.manager.DeviceMQTTManager
import com.velsanor.manager.DeviceManager
import com.velsanor.manager.DeviceOTAManager
import com.velsanor.manager.DeviceSettingManager
import com.velsanor.mqtt.model.AlexaBean
import com.velsanor.mqtt.model.ChildDeviceBean
import com.velsanor.mqtt.model.GetShadowMessage
import com.velsanor.mqtt.model.UpdateShadowDocMessage
import com.velsanor.utils.JsonConvert
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.OkHttpResponseItem
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Process-wide singleton, so the registry, the Alexa map and the pending deletion poll live as
 * long as the app process.
 */
object IotDeviceManager {

    private const val IOT_TAG = "IOT_SERVICE"

    /**
     * Set by initRnContext; sendEvent checks isInitialized before touching it, so events sent
     * earlier are lost rather than crashing.
     */
    lateinit var rnContext: ReactApplicationContext

    /**
     * Holds only the 5 s polling subscription of deleteIotDevice; clearing it cancels a poll that
     * an earlier deletion left running.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * Rebuilt by handleIotDeviceList to hold only gateway devices; shadow handlers re-put the bean
     * their subscription captured.
     */
    val currentDevices = HashMap<String, IotDeviceBean>()
    // <deviceUid, AlexaBean>
    val alexaMap = HashMap<String, AlexaBean?>()

    /**
     * Devices with an empty UID are ignored; a bean with an existing UID replaces the old entry,
     * so the latest bean wins.
     */
    private fun putDevice(device: IotDeviceBean, sendEvent: Boolean) {
        val uuid = device.deviceUid
        if (uuid.isEmpty()) {
            return
        }
        currentDevices[uuid] = device
        if (sendEvent) {
            sendCurrentDevicesToRN()
        }
    }

    /**
     * Does nothing while the phone's MQTT link is down, so a list fetched offline leaves its
     * devices unsubscribed.
     */
    private fun subscribeCurrentDevices() {
        // 订阅当前所有设备的影子主题
        if (!DeviceMQTTManager.isPhoneConnected) {
            return
        }
        // Snapshot so that later registry changes cannot shift the indexes used by the delayed
        // emissions below.
        val devices = currentDevices.values.toList()
        LogsUtil.logDebug(IOT_TAG, "subscribeCurrentDevices: size ${devices.size}")
        if (devices.isEmpty()) {
            return
        }
        for (device in devices) {
            // 订阅设备影子更新
            subscribeDeviceShadow(device)
        }

        // 向所有在线设备请求影子信息
        val onLineDevices = devices.filter { it.isOnline }
        val disposable = CompositeDisposable()
        val count = onLineDevices.size.toLong()
        // Emits indexes 0 to count-1, the first after 500 ms and then every 100 ms; with 3 online
        // devices the get requests go out at 500, 600 and 700 ms, and with none nothing is
        // requested.
        disposable.add(Flowable.intervalRange(0, count, 500, 100, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .filter { it < count }
                .map { onLineDevices[it.toInt()] }
                .subscribe { requestDeviceShadow(it) })
    }

    fun getDevice(uuid: String): IotDeviceBean? {
        return currentDevices[uuid]
    }

    /**
     * Converts the RN map to JSON text and parses it; a failed parse yields a default-constructed
     * bean instead of null.
     */
    fun readableMapToDevice(map: ReadableMap): IotDeviceBean {
        val json = JsonConvert.readableMapToJsonObject(map).toString()
        return GsonUtil.fromJson(json, IotDeviceBean::class.java) ?: IotDeviceBean()
    }

    fun initRnContext(rnContext: ReactApplicationContext) {
        IotDeviceManager.rnContext = rnContext
    }

    /**
     * Network errors and null responses are only logged; the callback is reached only through
     * handleIotDeviceList when the reply code is "0" and the result list is non-null.
     */
    fun getCloudDeviceList(callback: Callback?) {
        // 请求所有云设备列表数据
        IotRequestManager.getInstance().fetchDeviceList(object : HttpRequestUtils.ResultCallback<Any>() {
            override fun onError(e: Exception) {
                LogsUtil.logWarn(IOT_TAG, "iot getAllIotDevices error ${e.message}")
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    return
                }
                // The cast throws ClassCastException if the request layer hands back anything
                // other than an OkHttpResponseItem.
                val bodyText = (response as OkHttpResponseItem).bodyText
                LogsUtil.logDebug(IOT_TAG, "iot getAllIotDevices onSuccess $bodyText")
                val reply = GsonUtil.fromJson(bodyText, IotDeviceListCallBack::class.java)
                // TextUtils.equals tolerates null, so a failed parse or any code other than "0"
                // returns without invoking the callback. In the else branch reply is known
                // non-null.
                if (!TextUtils.equals(reply?.code, "0")) {
                    LogsUtil.logDebug(IOT_TAG, "iot getAllIotDevices onSuccess but code = ${reply?.code}")
                    return
                } else {
                    // Unchecked cast of the result; a null result makes handleIotDeviceList return
                    // without invoking the callback.
                    handleIotDeviceList(reply.result as ArrayList<IotDeviceBean>?, callback)
                }
            }
        })
    }

    /**
     * Fetches the cloud list after a shadow reports the device offline; the response body is only
     * logged and the registry is left unchanged.
     */
    fun onDeviceOffline(offlineDevice: IotDeviceBean) {
        LogsUtil.logDebug(IOT_TAG, "${offlineDevice.deviceName} offline trigger checkCloudDeviceList")
        // 拉取云设备列表
        IotRequestManager.getInstance().fetchDeviceList(object : HttpRequestUtils.ResultCallback<Any>() {
            override fun onError(e: Exception) {
                LogsUtil.logWarn(IOT_TAG, "iot checkCloudDeviceList error ${e.message}")
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    return
                }
                val bodyText = (response as OkHttpResponseItem).bodyText
                LogsUtil.logDebug(IOT_TAG, "iot checkCloudDeviceList onSuccess $bodyText")
            }
        })
    }

    /**
     * With MQTT connected, the Alexa logout is started at once and given the callback. Otherwise
     * the code polls at 5, 10 … 75 s (ticks 0 to 14). A tick that finds the link up logs out 10 s
     * later. If tick 14 still finds it down, the device is deleted through the cloud API, and the
     * callback gets 1 on error, or 0 on success after the device is removed from the registry.
     */
    @SuppressLint("CheckResult")
    fun deleteIotDevice(device: IotDeviceBean, callback: Callback) {
        val iotUsable = DeviceMQTTManager.isPhoneConnected
        LogsUtil.logDebug(IOT_TAG, "删除IoT设备 iotUsable:$iotUsable ")
        if (!iotUsable) {
            // 未连上iot: 每5s轮询一次, 75s后仍未连上则直接走云端删除
            compositeDisposable.clear()
            compositeDisposable.add(Flowable.intervalRange(0, 15, 5, 5, TimeUnit.SECONDS, Schedulers.io())
                    .subscribe {
                        val phoneConnected = DeviceMQTTManager.isPhoneConnected
                        LogsUtil.logDebug(IOT_TAG, "删除IoT设备 not connect 5s轮询 phoneConnected:$phoneConnected")
                        if (phoneConnected) {
                            Flowable.timer(10, TimeUnit.SECONDS, Schedulers.io())
                                    .subscribe {
                                        // 连上后延迟10s再删除
                                        DeviceSettingManager.alexaLogout(device, callback)
                                    }

                            // Disposes this interval from inside its own tick so no further ticks
                            // run; the 10 s timer is not in the composite, so it still fires.
                            compositeDisposable.clear()
                        } else if (it >= 14) {
                            // 超时无iot操作, 直接cloud删除
                            IotRequestManager.getInstance().deleteDevice(device.deviceUid, device.activationCode, object : HttpRequestUtils.ResultCallback<Any>() {
                                override fun onError(e: Exception) {
                                    LogsUtil.logWarn(IOT_TAG, "iot iotDeleteDevice_75 error ${e.message}")
                                    callback.invoke(1)
                                }

                                override fun onSuccess(response: Any?) {
                                    LogsUtil.logDebug(IOT_TAG, "iot iotDeleteDevice_75s onSuccess ${device.deviceName}")
                                    removeDeviceFromDeviceList(device)
                                    callback.invoke(0)
                                }
                            })
                        }
                    })
        } else {
            // iot可用, 直接删除
            DeviceSettingManager.alexaLogout(device, callback)
        }
    }

    /**
     * Handles a get/accepted shadow reply. A missing reported state marks the device offline with
     * no children, while the name is kept unless the shadow reports one. The registry entry is
     * then replaced and RN notified.
     */
    fun handleGetShadow(device: IotDeviceBean, message: String?) {
        LogsUtil.logVerbose(IOT_TAG, "iot get shadow onNewMessage ${device.deviceName}: $message ")
        if (message.isNullOrEmpty()) {
            return
        }
        // 同步 isOnline
        val getShadowMessage = GsonUtil.fromJson(message, GetShadowMessage::class.java)
        val reported = getShadowMessage?.state?.reported
        device.connect_status = reported?.connect_status ?: IotDeviceBean.OFFLINE
        // Null children and children reported offline are dropped, so the RN list shows only
        // online child devices.
        val childDevices = (reported?.childDevice ?: arrayListOf<ChildDeviceBean>()).filterNotNull().filter { !it.isOffline() }
        device.childDevice = childDevices
        device.deviceName = reported?.deviceName ?: device.deviceName

        putDevice(device, true)

        // Alexa 信息
        alexaMap[device.deviceUid] = reported?.alexa

        // 以下只处理当前设备的升级状态
        if (device.deviceUid != CommonDeviceManager.currentDevice?.deviceUid) {
            return
        }
        // An updating status in the shadow means an upgrade is still being reported, so it is
        // handed on together with the offline flag.
        if (reported != null && reported.updating?.status != null) {
            val offline = reported.connect_status == IotDeviceBean.OFFLINE
            DeviceOTAManager.handleUpdating(reported, offline)
            return
        }

        // 影子中已无 updating, 但本地仍有记录
        if (DeviceOTAManager.updatingDeviceInfo != null) {
            val status = DeviceOTAManager.updatingDeviceInfo!!.status
            if (status != null) {
                LogsUtil.logVerbose(IOT_TAG, "本地updating不为空, 被其他手机清掉了 status: $status")
                var upgraded = true
                for (child in childDevices) {
                    val childId = child.deviceUid?.toIntOrNull() ?: 0
                    val statusBean = status.firstOrNull { it.id == childId }
                    val deviceVersion = child.deviceVersion ?: ""
                    if (statusBean != null) {
                        val remoteVersion = statusBean.remote_version
                        if (remoteVersion != null && !remoteVersion.contains(deviceVersion)) {
                            upgraded = false
                        }
                    }
                }
                DeviceOTAManager.onUpdateComplete(if (!upgraded) 1 else 0)
            }
        }
    }


    /**
     * Only drops the registry entry; MQTT unsubscription and preference cleanup happen in
     * removeDeviceFromDeviceList.
     */
    fun removeDevice(device: IotDeviceBean, sendEvent: Boolean) {
        val uuid = device.deviceUid
        if (uuid.isEmpty()) {
            return
        }
        currentDevices.remove(uuid)
        if (sendEvent) {
            sendCurrentDevicesToRN()
        }
    }

    /**
     * Drops the event when params is null, the context is unset or no Catalyst instance is active,
     * with nothing logged.
     */
    fun sendEvent(eventName: String, params: WritableNativeMap?) {
        if (params != null && ::rnContext.isInitialized) {
            if (rnContext.hasActiveCatalystInstance()) {
                rnContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(eventName, params)
            }
        }
    }

    /**
     * Order matters: children are carried over from the old registry before it is cleared, and
     * subscribing comes last so it works on the rebuilt registry.
     */
    fun handleIotDeviceList(list: ArrayList<IotDeviceBean>?, callback: Callback?) {
        if (list == null) {
            return
        }
        val bridges = list.filter { it.deviceTypeId == Constants.DEVICE_TYPE_ID }.sortedBy { it.deviceName } // 网关设备
        LogsUtil.logDebug(IOT_TAG, "handleIotDeviceList: size ${bridges.size}")
        // Exactly one gateway makes it both the current cloud device and the contact device. With
        // zero or several, only a device matching the cached UID is chosen. The cache is cleared
        // only on a match, so an unmatched UID waits for a later list.
        if (bridges.size == 1) {
            DeviceManager.updateCurrentCloudDevice(bridges[0], true)
            DeviceManager.setCurrentContactDevice(bridges[0])
        } else {
            val cachedUuid = DeviceMQTTManager.cachedUuid
            if (!cachedUuid.isNullOrEmpty()) {
                val contactDevice = bridges.firstOrNull { it.deviceUid == DeviceMQTTManager.cachedUuid }
                if (contactDevice != null) {
                    DeviceManager.updateCurrentCloudDevice(contactDevice, true)
                    DeviceManager.setCurrentContactDevice(contactDevice)
                    DeviceMQTTManager.cachedUuid = null
                }
            }
        }

        // 设备数据处理: 沿用已有的子设备列表
        for (device in list) {
            val childDevices = if (currentDevices.containsKey(device.deviceUid)) {
                currentDevices[device.deviceUid]?.childDevice ?: arrayListOf<ChildDeviceBean>()
            } else {
                arrayListOf<ChildDeviceBean>()
            }
            device.childDevice = childDevices
        }

        // After this the registry holds only gateway devices; other entries in the cloud list are
        // dropped.
        currentDevices.clear()

        for (device in bridges) {
            val childDevices = device.childDevice ?: arrayListOf<ChildDeviceBean>()
            device.childDevice = childDevices
            // 保存到当前设备列表
            putDevice(device, false)
        }

        // The callback receives the sorted gateway list before the change event is sent.
        if (callback != null) {
            val writableArray = JsonConvert.jsonStringToWritableArray(GsonUtil.toJson(bridges))
            callback.invoke(writableArray)
        }

        sendCurrentDevicesToRN()

        subscribeCurrentDevices()
    }

    /**
     * 订阅影子 get/accepted 与 update/documents 主题
     */
    fun subscribeDeviceShadow(device: IotDeviceBean) {
        // get/accepted is subscribed only for online devices, while update/documents is always
        // subscribed, so an offline device coming online is seen through updates. Both listeners
        // capture this bean, so handlers mutate it in place.
        val deviceUid = device.deviceUid
        if (device.isOnline) {
            // 影子信息
            val getAccepted = "\$aws/things/$deviceUid/shadow/get/accepted"
            MqttHelper.subscribeTopic(getAccepted, deviceUid, object : MqttHelper.OnMessageArrived {
                override fun onNewMessage(message: String?) {
                    handleGetShadow(device, message)
                }
            })
        }

        // subscription updateTopic
        val updateTopic = "\$aws/things/$deviceUid/shadow/update/documents"
        MqttHelper.subscribeTopic(updateTopic, deviceUid, object : MqttHelper.OnMessageArrived {
            override fun onNewMessage(message: String?) {
                handleUpdateShadow(device, message)
            }
        })
    }

    /**
     * Publishes an empty payload on the shadow get topic; the reply arrives on get/accepted only
     * if that topic was subscribed, meaning the device was online when subscribed.
     */
    fun requestDeviceShadow(device: IotDeviceBean) {
        val topic = "\$aws/things/${device.deviceUid}/shadow/get"
        MqttHelper.publish(topic, "")
    }

    /**
     * A single registered device also becomes the current cloud device. The event payload is
     * {"devices": [...]}, sorted by name.
     */
    fun sendCurrentDevicesToRN() {
        val list = currentDevices.values.sortedBy { it.deviceName }
        if (list.size == 1) {
            DeviceManager.updateCurrentCloudDevice(list[0], true)
        }
        val writableArray = JsonConvert.jsonStringToWritableArray(GsonUtil.toJson(list))
        val params = WritableNativeMap()
        params.putArray("devices", writableArray)
        sendEvent("LPCloudDeviceListChangeNotify", params)
    }

    /**
     * 删除cloud设备, 取消订阅主题
     */
    fun removeDeviceFromDeviceList(device: IotDeviceBean) {
        // A UID not in the registry returns at once, so no topics are unsubscribed and no
        // preferences are touched.
        val uuid = device.deviceUid
        val contains = currentDevices.containsKey(uuid)
        LogsUtil.logVerbose(IOT_TAG, "removeDeviceFromDeviceList contains:$contains")
        if (!contains) {
            return
        }
        if (DeviceMQTTManager.isPhoneConnected) {
            val getAcceptedTopic = "\$aws/things/$uuid/shadow/get/accepted"
            val updateDocuments = "\$aws/things/$uuid/shadow/update/documents"
            MqttHelper.unsubscribeTopic(getAcceptedTopic)
            MqttHelper.unsubscribeTopic(updateDocuments)
        }
        removeDevice(device, true)

        // 最后操作的设备uuid
        var lastDeviceUuid = LocalPreference.getLastDeviceUuid()
        // Forgets the stored last-used device when it is the one being removed.
        if (lastDeviceUuid == uuid) {
            LocalPreference.setLastDeviceJson("")
            LocalPreference.setLastDeviceUuid("")
        }

        val contactDevice = GsonUtil.fromJson(LocalPreference.getContactDevice(), IotDeviceBean::class.java)
        // When the removed device was the contact and exactly one device remains, that device
        // becomes the contact; in other cases the stored contact is left as is.
        if (contactDevice?.deviceUid == uuid &&
                currentDevices.size == 1) {
            DeviceManager.setCurrentContactDevice(currentDevices.values.elementAt(0))
        }
    }

    /**
     * Handles update/documents messages. Fields are assigned before the null check, so a message
     * without reported state still marks the bean offline in place, but without updating the
     * registry or notifying RN.
     */
    fun handleUpdateShadow(device: IotDeviceBean, message: String?) {
        LogsUtil.logVerbose(IOT_TAG, "iot update shadow onNewMessage ${device.deviceName}: $message ")
        if (message.isNullOrEmpty()) {
            return
        }
        val updateShadowDocMessage = GsonUtil.fromJson(message, UpdateShadowDocMessage::class.java)
        val reported = updateShadowDocMessage?.current?.state?.reported
        device.connect_status = reported?.connect_status ?: IotDeviceBean.OFFLINE
        // Missing release info sets lastUpdateDate to an empty string instead of keeping the
        // previous value.
        device.lastUpdateDate = reported?.release ?: ""
        device.childDevice = (reported?.childDevice ?: arrayListOf<ChildDeviceBean>()).filterNotNull().filter { !it.isOffline() }
        device.deviceName = reported?.deviceName ?: device.deviceName

        LogsUtil.logDebug(IOT_TAG, "${device.deviceName} reported newMessage: ${GsonUtil.toJson(reported)} ")

        if (reported == null) {
            return
        }

        val userId = IOTLocalPreference.getAccountUserId()
        val compareId = reported.compareId
        // A null compareId skips the owner check; a non-null one that differs from the logged-in
        // account removes the device and stops processing.
        if (compareId != null && userId != compareId) {
            // 主账户不匹配, 需要被清除
            LogsUtil.logVerbose(IOT_TAG, "Iot 设备需要删除 userId:$userId  compareId:$compareId")
            removeDeviceFromDeviceList(device)
            return
        }

        // Alexa 信息
        val alexa = reported.alexa
        // The registry update is skipped only when alexa_logout is present and the reported Alexa
        // state exists but is not logged in; the Alexa map is updated in every case.
        if (reported.alexa_logout == null || alexa == null || alexa.isLogined()) {
            putDevice(device, true)
        }
        alexaMap[device.deviceUid] = alexa

        val offline = device.isOffline
        // Even an offline device still passes its reported and desired state to the OTA and
        // setting managers below.
        if (offline) {
            // 设备离线, 拉取一次云设备列表
            onDeviceOffline(device)
        }

        // 影子期望状态
        val desired = updateShadowDocMessage.current?.state?.desired

        DeviceOTAManager.onShadowUpdate(device, reported, desired, offline)
        DeviceSettingManager.OnShadowUpdate(device, reported, desired, offline)
    }

    /**
     * Mutates the registered beans in place and notifies RN; subscriptions and the Alexa map are
     * left untouched.
     */
    fun setAllOffline() {
        currentDevices.values.forEach { it.connect_status = IotDeviceBean.OFFLINE }
        sendCurrentDevicesToRN()
    }
}
