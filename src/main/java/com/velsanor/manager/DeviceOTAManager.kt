/*
 * Runs a firmware over-the-air update for the current device through its MQTT shadow and answers
 * the React Native callbacks from the shadow reports that come back. prepareCheckUpdate waits
 * until the device is online and the phone is connected. It then calls checkUpdate, which
 * publishes a check command tagged with a fresh origin and arms a timeout. startUpdate publishes
 * an update request the same way, and onShadowUpdate matches each report to the pending request,
 * releases its callback and passes updating blocks to handleUpdating for progress and completion
 * events. The checking and starting flags and the shared updateDisposables tie the timers to the
 * replies, so each callback fires once.
 */
package com.velsanor.manager

import android.text.TextUtils
import android.util.Log
import com.android.wiimu.model.DeviceItem
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeMap
import com.velsanor.cloud.callbackmodel.IotDeviceBean
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.local.action.DeviceSettingAction
import com.velsanor.local.action.DeviceStatusHelper
import com.velsanor.local.model.DeviceInfo
import com.velsanor.local.util.SPUtil
import com.velsanor.mqtt.IotDeviceManager
import com.velsanor.mqtt.MqttHelper
import com.velsanor.mqtt.model.ChildDeviceBean
import com.velsanor.mqtt.model.DesiredBean
import com.velsanor.mqtt.model.ReportedBean
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.IOkHttpRequestCallback
import com.velsanor.utils.okhttp.OkHttpResponseItem
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 设备 OTA 升级管理
 */
object DeviceOTAManager : CommonDeviceManager() {
    /**
     * Sent as the "object" field of both the check and the update commands.
     */
    const val OTA_OBJECT = "SGW_OTA"

    // 升级 流程
    // (1) 检查升级 (发送指令、接收 report、逻辑处理)
    // (2) 开始升级 (发送指令、接收 report、前端数据)

    private var checkCallback: Callback? = null
    /**
     * Each callback is held until a matching shadow report or its timeout, then set to null so it
     * is invoked at most once.
     */
    private var startCallback: Callback? = null
    private var infoCallback: Callback? = null

    /**
     * Timestamped origin of the latest check command; onShadowUpdate answers checkCallback only
     * when the reported OTAState carries this same origin, so replies to earlier checks are
     * ignored.
     */
    private var checkOrigin: String? = null

    /**
     * True while a request awaits its reply; the timeout timers use takeWhile on these flags, so a
     * reply that resets the flag first makes the timer complete without invoking the callback.
     */
    private var checking: Boolean = false
    private var starting: Boolean = false


    private var lastDeviceInfo: DeviceInfo? = null  // 传给前台展示 设备最新信息 version等

    /**
     * Once true, onShadowUpdate rebuilds lastDeviceInfo only while a check is pending.
     */
    private var infoDelivered: Boolean = false


    /**
     * Gates both the progress and the completion events; set by startUpdate or enableProgress and
     * cleared by onUpdateComplete.
     */
    private var progressEnabled: Boolean = false // 当前正在升级

    private var completed: Boolean = false
    /**
     * The reported updating block captured when startUpdate is confirmed; reset to null when the
     * update completes.
     */
    var updatingDeviceInfo: DeviceInfo? = null

    /**
     * prepareDisposables holds only the wait-for-online poll. updateDisposables holds the check
     * and start timeouts and the retry polls, so disposeUpdates cancels all of them together.
     */
    private var prepareDisposables: CompositeDisposable = CompositeDisposable()
    private var updateDisposables: CompositeDisposable = CompositeDisposable()

    const val STATE_IDLE = 0        // 未升级
    const val STATE_UPDATING = 1    // 升级中

    /**
     * 检查是否有新版本
     */
    private fun hasNewerVersion(bean: ReportedBean): Int {

        // Digits preceded by a literal V, then any one optional character, then optional digits;
        // for "V12.3" the groups are "12" and "3", giving 1203.
        val verRegx = """(?<=V)(\d+).?(\d*)""".toRegex()

        // H followed by exactly four digits, any optional character, then digits; "H0102.5" gives
        // groups "0102" and "5", so 10205.
        val verRegxR18 = """H(\d{4}).?(\d*)""".toRegex()

        // Only non-null, online children are compared; the first newer child returns 1, and no
        // children or no newer child gives 0.
        bean.childDevice?.filterNotNull()?.filter { it.isOnline() }?.forEach {
            // Child "0" carries two versions joined by '/'. Without a '/', both halves become ""
            // because of the empty default, so both codes are 0.
            if (it.deviceUid == "0") {

                val deviceVersion: String = it.deviceVersion ?: ""
                val deviceVersionCMBS = deviceVersion.substringBefore('/', "")
                val deviceVersionR18 = deviceVersion.substringAfter('/', "")

                val matchResultsCMBS = verRegx.find(deviceVersionCMBS)?.groupValues
                val matchResultsR18 = verRegx.find(deviceVersionR18)?.groupValues

                val verMatchCMBS = toVersionCode(matchResultsCMBS)

                val verMatchR18 = toVersionCode(matchResultsR18)

                val serverVersion: String = it.updateVersion ?: ""

                // An empty server version, or one equal to the device's, means nothing newer here
                if (serverVersion.isEmpty() || serverVersion == deviceVersion)
                    return@forEach

                val serverVerCMBS = serverVersion.substringBefore('/', "")
                val serverVerR18 = serverVersion.substringAfter('/', "")

                val serverMatchResultsCMBS = verRegx.find(serverVerCMBS)?.groupValues
                val serverMatchResultsR18 = verRegx.find(serverVerR18)?.groupValues

                val serverMatchCMBS = toVersionCode(serverMatchResultsCMBS)

                val serverMatchR18 = toVersionCode(serverMatchResultsR18)
                LogsUtil.logDebug(
                    "IOT_SERVICE",
                    "r18:$deviceVersionCMBS - $verMatchCMBS  cmbs: $deviceVersionR18 - $verMatchR18"
                )
                LogsUtil.logDebug(
                    "IOT_SERVICE",
                    "server r18:$serverVerCMBS - $serverMatchCMBS cmbs: $serverVerR18 - $serverMatchR18"
                )

                // Either half being newer is enough: device "V1.2/V3.4" (102, 304) against server
                // "V1.3/V3.4" (103, 304) returns 1.
                if (serverMatchCMBS > verMatchCMBS || serverMatchR18 > verMatchR18) {
                    return 1
                }
            } else {
                // Other children are compared as one H-format string; an empty or unmatched server
                // version yields 0 and never counts as newer.
                val deviceVersionR18 = it.deviceVersion ?: ""
                val serverVerR18 = it.updateVersion ?: ""
                val matchResultsR18 = verRegxR18.find(deviceVersionR18)?.groupValues
                val matchResultsR18Server = verRegxR18.find(serverVerR18)?.groupValues

                val verMatchR18 = toVersionCode(matchResultsR18)
                if (toVersionCode(matchResultsR18Server) > verMatchR18) {
                    return 1
                }
            }
        }

        return 0
    }

    /**
     * 将正则分组 (主版本, 次版本) 转为 主版本 * 100 + 次版本
     */
    private fun toVersionCode(groupValues: List<String>?): Int {
        // A missing match or a non-numeric major gives 0; an empty minor leaves code as major *
        // 100, so "V7" becomes 700.
        var code = 0
        if (groupValues != null && groupValues.size >= 2) {
            val major = groupValues[1].toIntOrNull()
            if (major != null) {
                val majorCode = major * 100
                val minor = groupValues[2].toIntOrNull()
                if (minor != null) {
                    code = minor
                }
                code += majorCode
            }
        }
        return code
    }

    private fun requestDeviceInfo(deviceItem: DeviceItem) {
        // Fetches the device info over the local HTTP action, parses the body as DeviceInfo and
        // feeds it to reportUpdateProgress, which drops a null result.
        DeviceSettingAction.getDeviceInfo(
            deviceItem,
            object : IOkHttpRequestCallback() {
                override fun onError(e: Exception) {
                    Log.e("LPRN_LOCAL_TAG", "getDeviceInfo onFailure: ${e.message}")
                }

                override fun onSuccess(obj: Any?) {
                    if (obj == null) {
                        onError(Exception("response == null"))
                        return
                    }
                    val response = obj as OkHttpResponseItem
                    val info = GsonUtil.fromJson(
                        response.bodyText,
                        DeviceInfo::class.java
                    )

                    LogsUtil.logDebug("LPRN_LOCAL_TAG", "getDeviceInfo onSuccess: $info")

                    reportUpdateProgress(info)
                }
            })
    }

    /**
     * Emits the progress event only while progressEnabled. Separately, a successful update is
     * recorded under DeviceStatusHelper.lastUpdateTime, whether or not events are enabled.
     */
    private fun reportUpdateProgress(info: DeviceInfo?) {
        if (info == null) return
        if (progressEnabled) {
            val progressMap = WritableNativeMap()
            progressMap.putMap("updateProgressInfo", DeviceStatusHelper.toWritableMap(info))

            emitEvent("LPDeviceUpdateProgressNotify", progressMap)
        }

        if (info.isSuccess() || info.isFailed()) {
            if (info.isSuccess()) {
                // 升级完成
                SPUtil.setLong(
                    DeviceStatusHelper.lastUpdateTime,
                    System.currentTimeMillis()
                )
            }

        }
    }

    /**
     * Builds the device info shown to the front end from the MQTT report rather than from the
     * local HTTP query.
     */
    private fun applyReportedInfo(reportedBean: ReportedBean) {
        // 更新前端的 infoCallback 的数据， 根据这个数据更新UI，更新 lastDeviceInfo

        // 这里用 mqtt 数据来展示
        reportedBean.childDevice?.filterNotNull()?.let {
            val deviceInfo = DeviceInfo()

            // The firmware falls back to bridgeVersion when updateVersion is null or empty.
            deviceInfo.firmware = if (reportedBean.updateVersion.isNullOrEmpty())
                reportedBean.bridgeVersion
            else reportedBean.updateVersion
            val sdFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val sdFormat_out = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Reformats release from yyyyMMdd to yyyy-MM-dd; a release that does not parse makes
            // parse throw, and lastDeviceInfo is then left unchanged.
            deviceInfo.lastUpdateDate = sdFormat_out.format(sdFormat.parse(reportedBean.release))

            deviceInfo.status = it.map {
                DeviceInfo.StatusBean().apply {
                    version = it.deviceVersion
                    remote_version = it.updateVersion
                    name = it.deviceName
                    // A child counts as online unless its connectStatus is OFFLINE; the OTA
                    // progress and status start at zero.
                    online = if (it.connectStatus == ChildDeviceBean.OFFLINE) 0 else 1
                    ota_progress = 0
                    ota_status = 0
                }
            }.toMutableList()

            this.lastDeviceInfo = deviceInfo

            // Answers a pending infoCallback from deliverCachedInfo once; later reports only
            // refresh lastDeviceInfo.
            if (infoCallback != null && infoDelivered.not()) {
                LogsUtil.logDebug("IOT_SERVICE", "准备展示update界面 lastDeviceInfo:$lastDeviceInfo")
                infoDelivered = true
                infoCallback?.invoke(
                    0,
                    DeviceStatusHelper.toWritableMap(lastDeviceInfo),
                    ""
                )
                infoCallback = null
            }
        }
    }

    fun publishCheckOtaState(deviceBean: IotDeviceBean) {
        // Publishes to the device's AWS IoT shadow update topic, writing the command into desired
        // state.
        val updateTopic = "\$aws/things/" + deviceBean.deviceUid + "/shadow/update"

        // A new origin on every call, so only the reply to the most recent check is accepted.
        checkOrigin = "Android_checkOTAState_${System.currentTimeMillis()}"

        val OTA_checkOTAState = """
             "OTA_checkOTAState": {
                    "origin": "$checkOrigin",
                    "object": "$OTA_OBJECT",
                    "action": "checkOTAState"
             }
        """
        // Wraps the fragment as {"state":{"desired":{...}}} and then strips all whitespace; this
        // is harmless because none of the values contain spaces.
        val updateContent = String.format("{ \"state\": { \"desired\": { %s } } }", OTA_checkOTAState).replace("\\s".toRegex(), "")

        MqttHelper.publish(updateTopic, updateContent)
    }

    fun publishUpdateRequest(deviceBean: IotDeviceBean) {
        reportState(""" "updating":null """) // 清空 之前的 updating状态

        val updateTopic = "\$aws/things/" + deviceBean.deviceUid + "/shadow/update"
        val origin = "Android_update_${System.currentTimeMillis()}"

        // Unlike the check, no origin is remembered; the request is confirmed by any updating
        // block reported while starting is true.
        val update = """
             "OTA_update": {
                    "origin": "$origin",
                    "object": "$OTA_OBJECT",
                    "type": "device",
                    "action": "update"
             }
        """

        val updateContent = String.format("{ \"state\": { \"desired\": { %s } } }", update).replace("\\s".toRegex(), "")

        MqttHelper.publish(updateTopic, updateContent)
    }

    fun prepareCheckUpdate(callback: Callback?) {
        // Code 3 means no current device or a wait timeout, the same code the check timeout uses.
        val currentDevice = getCurrentDevice() ?: let {
            callback?.invoke(3)
            return
        }

        val phoneConnected = DeviceMQTTManager.isPhoneConnected
        if (!(currentDevice.isOnline && phoneConnected)) {

            LogsUtil.logDebug(
                "IOT_SERVICE",
                "checkUpdatePrepare phoneConnected:$phoneConnected or 设备还未online currentIotDevice: $currentDevice"
            )
            // 每秒访问一次
            prepareDisposables.add(
                Flowable.intervalRange(0, 25, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                    .subscribe {
                        // 检查设备状态
                        val currentIotDevice = IotDeviceManager.getDevice(
                            getCurrentDevice()!!.deviceUid
                        )

                        LogsUtil.logVerbose(
                            "IOT_SERVICE",
                            "checkUpdatePrepare intervalRange phoneConnected:${
                                DeviceMQTTManager.isPhoneConnected
                            } currentIotDevice: $currentIotDevice"
                        )

                        if (currentIotDevice!!.isOnline && DeviceMQTTManager.isPhoneConnected) {
                            // 可以check更新了
                            checkUpdate(callback)
                        } else {
                            // Ticks below 24 return before the clear, so polling continues; on
                            // tick 24 the timeout is reported.
                            if (it < 24) return@subscribe
                            // 等待超时
                            callback?.invoke(3)
                        }
                        // Disposes the poll itself once checkUpdate has been called or the timeout
                        // reported.
                        prepareDisposables.clear()
                    }
            )
        } else {
            checkUpdate(callback)
        }
    }

    fun checkUpdate(callback: Callback?) {

        checkCallback = callback
        checking = true
        publishCheckOtaState(
            getCurrentDevice()!!
        )// 发送 checkOTAState 获取模组信息
        // Cancels any earlier check or start timeout and any running retry poll before arming this
        // one.
        disposeUpdates()
        // After timeout seconds with no matching report, the callback receives 3; a reply in
        // onShadowUpdate clears checking first.
        updateDisposables.add(Flowable
            .timer(timeout, TimeUnit.SECONDS, Schedulers.io())
            .takeWhile { checking }
            .subscribe {
                checking = false
                checkCallback?.invoke(3)
                checkCallback = null
            })
    }

    fun startUpdate(callback: Callback?) {
        // Turns on progress events so the updating reports that follow reach the front end.
        progressEnabled = true
        startCallback = callback
        starting = true

        publishUpdateRequest(getCurrentDevice()!!)

        // Clearing here also disposes the retry polls in updateDisposables, so a startUpdate
        // issued from retryDeviceUpdate runs only once.
        disposeUpdates()

        updateDisposables.add(
            Flowable.timer(timeout, TimeUnit.SECONDS, Schedulers.io())
                .takeWhile { starting }
                .subscribe {
                    starting = false
                    // A timeout answers (1, "TimeOut"), and a confirmed start answers (0, "OK") in
                    // onShadowUpdate.
                    startCallback?.invoke(1, "TimeOut")
                    startCallback = null
                }
        )
    }

    fun disposeUpdates() {
        updateDisposables.clear()
    }

    /**
     * Waits 10 s and starts at once if the device is online. Otherwise it polls every 2 s for
     * ticks 0 to 15, first after 2 s, about 32 s more, then gives up with callback(1).
     */
    fun retryDeviceUpdate(callback: Callback) {
        // 等待 10s 后检查设备是否在线
        updateDisposables.add(
            Flowable.timer(10, TimeUnit.SECONDS, Schedulers.io())
                .subscribe {
                    // 检查设备状态
                    val iotDeviceAfter10s = IotDeviceManager.getDevice(
                        getCurrentDevice()!!.deviceUid
                    )

                    LogsUtil.logVerbose(
                        "IOT_SERVICE",
                        "retryDeviceUpdate iotDeviceAfter10s: $iotDeviceAfter10s"
                    )

                    // startUpdate calls disposeUpdates, which disposes this timer and any poll
                    // added below.
                    if (iotDeviceAfter10s!!.isOnline) {
                        startUpdate(callback)
                    } else { // 设备仍不在线时 每 2s 轮询一次
                        updateDisposables.add(
                            Flowable.intervalRange(
                                0,
                                16,
                                2,
                                2,
                                TimeUnit.SECONDS,
                                Schedulers.io()
                            )
                                .subscribe { time ->
                                    val currentIotDevice = IotDeviceManager.getDevice(
                                        getCurrentDevice()!!.deviceUid
                                    )
                                    LogsUtil.logVerbose(
                                        "IOT_SERVICE",
                                        "retryDeviceUpdate intervalRange currentIotDevice: $currentIotDevice"
                                    )

                                    if (currentIotDevice!!.isOnline) {
                                        startUpdate(callback)
                                    } else {
                                        // Only the last tick, 15, reports failure; the earlier
                                        // ticks just wait.
                                        if (time < 15) return@subscribe
                                        callback.invoke(1)
                                        updateDisposables.clear()
                                    }
                                }
                        )
                    }
                }
        )
    }

    /**
     * 处理设备 shadow 上报
     */
    fun onShadowUpdate(
        iotDeviceBean: IotDeviceBean,
        reported: ReportedBean?,
        desired: DesiredBean?,
        offline: Boolean
    ) {
        // Reports for any device other than the current one are ignored.
        if (!TextUtils.equals(
                getCurrentDevice()?.deviceUid,
                iotDeviceBean.deviceUid
            )
        ) return

        reported ?: return

        // Equivalent to checking || !infoDelivered: device info is refreshed until it has been
        // delivered, and again during every check.
        val addChildDevices = (!checking && infoDelivered).not()

        if (!(reported.childDevice.isNullOrEmpty()) && addChildDevices) {
            applyReportedInfo(reported)
        }

        // Progress is handled before the start confirmation, so the report that confirms the start
        // also emits its progress.
        reported.updating?.let {
            handleUpdating(reported, offline)
        }

        // The result is clamped to 3, and 1 is kept only if a child is really newer: a result of 5
        // gives 3, and 1 with no newer child gives 0.
        var ota_result =
            reported.OTAState?.result ?: 0
        if (ota_result > 3) ota_result = 3

        if (ota_result == 1) ota_result = hasNewerVersion(reported)

        val origin = reported.OTAState?.origin

        // Answers only the check whose origin matches, then resets OTA_checkOTAState in the
        // reported state.
        if (reported.OTAState != null && TextUtils.equals(origin, checkOrigin)) {
            LogsUtil.logDebug(
                "IOT_SERVICE",
                "OnShadowUpdate: checkUpdateSuccess result:$ota_result ${reported.OTAState}"
            )

            checking = false
            checkCallback?.invoke(ota_result)
            checkCallback = null
            reportState(""" "OTA_checkOTAState":null """)
        }

        // Any updating block while starting confirms the start and is kept as updatingDeviceInfo.
        if (starting && reported.updating != null) {

            updatingDeviceInfo = reported.updating
            LogsUtil.logDebug(
                "IOT_SERVICE",
                "OnShadowUpdate: startUpdateSuccess ${reported.OTA_update}"
            )
            starting = false
            startCallback?.invoke(0, "OK")
            startCallback = null

            // 清除上次 OTA_update 的字段
            reportState(""" "OTA_update":null """)
        }
    }

    /**
     * 处理升级进行中的状态上报
     */
    fun handleUpdating(reported: ReportedBean, offline: Boolean) {
        reported.updating?.let {
            // A block without status is ignored. The firmware and the raw release string are
            // copied from the report before progress is emitted.
            it.status ?: return
            it.firmware = reported.updateVersion
            it.lastUpdateDate = reported.release
            reportUpdateProgress(it)

            val update_status = it.update_status

            // Because && binds tighter than ||, this is (update_status 2 or 3) or offline. The
            // status maps 2 to 0 and 3 to 1, and going offline reports 1.
            if (2 <= update_status && 3 >= update_status || offline == true) {
                LogsUtil.logDebug(
                    "IOT_SERVICE",
                    "升级结束 update_status:${it.update_status} offline:${offline}"
                )
                val completeStatus = if (offline == true) 1 else it.update_status - 2
                onUpdateComplete(completeStatus)
            }
        }
    }

    /**
     * ota 更新完成 复位所有handle
     */
    fun onUpdateComplete(status: Int) {

        // The completion event is emitted only if progress was enabled, but the state is reset
        // either way.
        if (progressEnabled) {
            emitEvent("LPDeviceUpdateCompleteNotify", status)
        }

        updatingDeviceInfo = null
        completed = true
        progressEnabled = false

        // 复位一下升级状态数据
        reportState(""" "updating":null """)
    }

    fun enableProgress() {
        // Enables the progress and completion events without sending an update request.
        progressEnabled = true
    }

    /**
     * 已有设备信息时 直接回调给前台
     */
    fun deliverCachedInfo(callback: Callback?) {
        // With no cached info the callback stays pending, and applyReportedInfo answers it on the
        // next report carrying child devices.
        infoCallback = callback
        if (lastDeviceInfo != null) {
            infoDelivered = true
            infoCallback?.invoke(
                0,
                DeviceStatusHelper.toWritableMap(lastDeviceInfo),
                ""
            )
            infoCallback = null
        }
    }
}
