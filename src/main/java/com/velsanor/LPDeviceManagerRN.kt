/*
 * Exposes device management to React Native JavaScript as a bridge module: each @ReactMethod logs
 * and hands its arguments and JS callback to a device, OTA, Alexa, settings or IoT manager, which
 * answers through that callback. Construction passes the React context to the MQTT, IoT and common
 * managers and registers for host lifecycle events. An RxBus subscription completes pending Alexa
 * logins: LPDeviceLoginAlexa stores its callback, and a later token success or failure event calls
 * it with 0 or 1 and clears it. The companion Alexa app is opened when its launch intent resolves,
 * and its store page is shown otherwise.
 */
package com.velsanor

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.android.wiimu.model.DeviceItem
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.velsanor.alexa.AlexaServiceManager
import com.velsanor.local.util.LocalPreference
import com.velsanor.manager.CommonDeviceManager
import com.velsanor.manager.ConstantsManager
import com.velsanor.manager.DeviceAlexaManager
import com.velsanor.manager.DeviceMQTTManager
import com.velsanor.manager.DeviceManager
import com.velsanor.manager.DeviceOTAManager
import com.velsanor.manager.DeviceSettingManager
import com.velsanor.mqtt.IotDeviceManager
import com.velsanor.utils.JsonConvert
import com.velsanor.mqtt.NotProguard
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.rxjava.RxBus
import com.velsanor.utils.rxjava.RxBusEvent
import com.velsanor.utils.rxjava.RxBusEventType
import io.reactivex.disposables.CompositeDisposable

@NotProguard
class LPDeviceManagerRN(private val rnContext: ReactApplicationContext) : ReactContextBaseJavaModule(rnContext),
        LifecycleEventListener {

    /**
     * Tracks whether the host activity is resumed: set true in onHostResume and false in
     * onHostDestroy.
     */
    private var isResume: Boolean = false
    /**
     * Holds the RxBus subscription created in init.
     */
    private val mDisposable = CompositeDisposable()
    /**
     * JS callback of the latest LPDeviceLoginAlexa call; null when no login is waiting for a token
     * event. It is cleared after one call so a later event cannot invoke it again, since React
     * Native callbacks may be invoked only once.
     */
    private var loginCallBack: Callback? = null

    /**
     * The managers receive the React context before any JS call can reach them, and registering
     * this module lets onHostResume, onHostPause and onHostDestroy be delivered.
     */
    init {
        DeviceMQTTManager.initReactContext(rnContext)
        IotDeviceManager.initRnContext(rnContext)
        CommonDeviceManager.setReactContext(rnContext)
        rnContext.addLifecycleEventListener(this)

        // Every bus event is mapped to its type; only the two Alexa token types act, and all
        // others fall to the empty else branch.
        mDisposable.add(
                RxBus.getInstance().asFlowable()
                        .toObservable()
                        .map { event: RxBusEvent -> event.eventType }
                        .subscribe { type: RxBusEventType? ->
                            LogsUtil.logDebug(TAG, "RxBus receive: $type")
                            when (type) {
                                RxBusEventType.ALEXA_GET_TOKEN_SUCCESS -> {
                                    // curSelectedDevice is set by LPSetSelectedDevice and stays
                                    // null if JS never selected a device, so the check keeps the
                                    // log line from throwing.
                                    if (curSelectedDevice != null) {
                                        LogsUtil.logDebug("LPRN_ALEXA_TAG", "onReceive: " + curSelectedDevice!!.devStatus.deviceName + " 设备ALEXA登录成功")
                                    }

                                    // On login success the running device search is cancelled and
                                    // its flag reset before JS is told.
                                    MainApplication.me.cancelSearch()
                                    MainApplication.isSearchRunning = false

                                    // Success reports 0 and failure reports 1; nulling the field
                                    // afterwards means a second token event finds nothing to call.
                                    loginCallBack?.let {
                                        it(0)
                                        loginCallBack = null
                                    }
                                }
                                RxBusEventType.ALEXA_GET_TOKEN_FAIL -> {
                                    loginCallBack?.let {
                                        it(1)
                                        loginCallBack = null
                                    }
                                }
                                else -> {}
                            }
                        }
        )
    }

    /**
     * Counts as installed when the package manager returns a launch intent for the package;
     * hasInstalledAlexa and skipAlexaApp both depend on this check.
     */
    private fun installedAlexa(): Boolean {
        val packageManager = MainApplication.me.applicationContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage("com.amazon.dee.app")
        return intent != null
    }

    override fun getName(): String {
        return "LPDeviceManagerRN"
    }

    companion object {
        private val TAG = "LPRN_LOCAL_TAG"
        private val LOG_TAG = "LPDeviceManagerRN, "
        /**
         * Kept in the companion object so it is shared across instances; written by
         * LPSetSelectedDevice and read by the token-success handler.
         */
        var curSelectedDevice: DeviceItem? = null
    }

    @ReactMethod
    fun LPCheckDeviceUpdate(callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPCheckDeviceUpdate")
        DeviceOTAManager.prepareCheckUpdate(callback)
    }

    /**
     * Answers with the last cloud device stored in LocalPreference as JSON, converted to a map; an
     * empty or null string yields an empty map instead of an error.
     */
    @ReactMethod
    fun LPCurrentCloudDevice(callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPCurrentCloudDevice ")
        val currentDevice = LocalPreference.getLastDeviceJson()
        if (TextUtils.isEmpty(currentDevice)) {
            callback(WritableNativeMap())
        } else {
            callback(JsonConvert.jsonStringToWritableMap(currentDevice))
        }
    }

    /**
     * A device whose deviceUid is empty is answered with 1 without calling the IoT manager;
     * otherwise deleteIotDevice reports the result through the same callback.
     */
    @ReactMethod
    fun LPDeleteCloudDevice(map: ReadableMap, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPDeleteCloudDevice " + map)
        val item = IotDeviceManager.readableMapToDevice(map)
        if (TextUtils.isEmpty(item.deviceUid)) {
            callback(1)
        } else {
            IotDeviceManager.deleteIotDevice(item, callback)
        }
    }

    @ReactMethod
    fun LPDeviceAlexaAccountState(deviceMap: ReadableMap, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPDeviceAlexaAccountState:" + deviceMap)
        DeviceAlexaManager.getAlexaState(deviceMap, callback)
    }

    @ReactMethod
    fun LPDeviceAlexaLanguageSet(deviceMap: ReadableMap, language: String, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPDeviceAlexaLanguageSet: " + deviceMap)
        DeviceAlexaManager.setAlexaLanguage(deviceMap, language, callback)
    }

    /**
     * The callback is stored in loginCallBack and also passed to loginAlexa, so the RxBus token
     * event handled in init can complete it.
     */
    @ReactMethod
    fun LPDeviceLoginAlexa(deviceMap: ReadableMap, callback: Callback) {
        Log.i(TAG, LOG_TAG
                + "LPDeviceLoginAlexa deviceMap:" + deviceMap)

        loginCallBack = callback
        DeviceAlexaManager.loginAlexa(deviceMap, callback)
    }

    @ReactMethod
    fun LPDeviceLogoutAlexa(deviceMap: ReadableMap, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPDeviceLogoutAlexa, deviceMap:" + deviceMap)
        DeviceAlexaManager.logoutAlexa(deviceMap, callback)
    }

    @ReactMethod
    fun LPGetCloudDevicelist(callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPGetCloudDevicelist")
        IotDeviceManager.getCloudDeviceList(callback)
    }

    @ReactMethod
    fun LPGetDeviceAlexaLanguage(deviceMap: ReadableMap, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPGetDeviceAlexaLanguage: " + deviceMap)
        DeviceAlexaManager.getAlexaLanguage(deviceMap, callback)
    }

    @ReactMethod
    fun LPGetDeviceInfo(callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPGetDeviceInfo")
        DeviceOTAManager.deliverCachedInfo(callback)
    }

    @ReactMethod
    fun LPGetDeviceList(callback: Callback) {
        LogsUtil.logInfo(TAG, "get设备列表")
        DeviceManager.getDeviceList(callback)
    }

    @ReactMethod
    fun LPGetDeviceUpdateProgress() {
        Log.i(TAG, LOG_TAG + "LPGetDeviceUpdateProgress")
        DeviceOTAManager.enableProgress()
    }

    @ReactMethod
    fun LPIoTRenameDevice(deviceIndex: String, deviceType: String, newName: String, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPIoTRenameDevice: " + deviceIndex + " " + deviceType)
        DeviceSettingManager.handsetRename(deviceIndex, deviceType, newName, callback)
    }

    @ReactMethod
    fun LPRetryDeviceUpdate(callback: Callback) {
        DeviceOTAManager.retryDeviceUpdate(callback)
    }

    /**
     * The map is converted to a device and passed to DeviceManager with false as the second
     * argument; nothing is returned to JS.
     */
    @ReactMethod
    fun LPSetSelectedCloudDevice(map: ReadableMap) {
        Log.i(TAG, LOG_TAG + "LPSetSelectedCloudDevice " + map)
        val item = IotDeviceManager.readableMapToDevice(map)
        DeviceManager.updateCurrentCloudDevice(item, false)
    }

    /**
     * Converts the map into a DeviceItem and stores it in the companion field, replacing any
     * earlier selection.
     */
    @ReactMethod
    fun LPSetSelectedDevice(map: ReadableMap) {
        LogsUtil.logInfo(TAG, "设备列表选中设备:$map")
        curSelectedDevice = DeviceManager.toDeviceItem(map)
    }

    @ReactMethod
    fun LPStartDeviceUpdate(callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPStartDeviceUpdate")
        DeviceOTAManager.startUpdate(callback)
    }

    @ReactMethod
    fun LPStartPagerDevice(deviceIndex: String, deviceType: String, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPStartPagerDevice " + deviceIndex)
        DeviceSettingManager.startFindHandset(callback)
    }

    @ReactMethod
    fun LPStopPagerDevice(deviceIndex: String, deviceType: String, callback: Callback) {
        Log.i(TAG, LOG_TAG + "LPStopPagerDevice " + deviceIndex)
        DeviceSettingManager.stopFindHandset(callback)
    }

    /**
     * Starts a view intent for the companion app's store page; FLAG_ACTIVITY_NEW_TASK is required
     * because the intent is started from the application context rather than from an activity.
     */
    @ReactMethod
    fun downloadAlexaApp() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        rnContext.startActivity(intent)
    }

    /**
     * Constants built by ConstantsManager are exported to JS when the module is loaded.
     */
    override fun getConstants(): Map<String, Any>? {
        return ConstantsManager.getDeviceConstants()
    }

    /**
     * Reports 1 when the app's launch intent resolves and 0 when it does not.
     */
    @ReactMethod
    fun hasInstalledAlexa(callback: Callback) {
        if (installedAlexa()) {
            callback(1)
        } else {
            callback(0)
        }
    }

    /**
     * On destroy the Alexa service context is also cleared.
     */
    override fun onHostDestroy() {
        Log.i(TAG, LOG_TAG + "onHostDestroy")
        isResume = false
        AlexaServiceManager.cleanContext()
    }

    override fun onHostPause() {
        Log.i(TAG, LOG_TAG + "onHostPause")
    }

    override fun onHostResume() {
        Log.i(TAG, LOG_TAG + "onHostResume")
        isResume = true
    }

    /**
     * Does nothing when no launch intent exists; skipAlexaApp checks first and falls back to
     * downloadAlexaApp.
     */
    @ReactMethod
    fun openAlexaApp() {
        val packageManager = MainApplication.me.applicationContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage("com.amazon.dee.app")
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            rnContext.startActivity(intent)
        }
    }

    @ReactMethod
    fun skipAlexaApp() {
        if (installedAlexa()) {
            openAlexaApp()
        } else {
            downloadAlexaApp()
        }
    }
}
