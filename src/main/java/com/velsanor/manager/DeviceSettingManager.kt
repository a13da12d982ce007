/*
 * Runs request and reply operations on a device through its shadow. Each public starter sets a
 * pending flag, stores a React Native callback, arms a timeout and publishes a desired-state JSON
 * to the device's shadow update topic over MQTT. OnShadowUpdate receives later shadow changes and
 * matches the reported key of each pending operation (or, for device deletion, the desired key).
 * It then invokes the stored callback with the device's result and passes a null fragment for that
 * key to reportState. A timeout invokes the callback with 1 when no reply has cleared the flag in
 * time; each starter first calls clearSubscriptions, so only the latest started operation keeps a
 * running timer.
 */
package com.velsanor.manager

import android.content.Intent
import android.text.TextUtils
import com.facebook.react.bridge.Callback
import com.velsanor.alexa.model.AlexaProfileInfo
import com.velsanor.alexa.ui.AlexaLoginActivity
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.IotDeviceBean
import com.velsanor.mqtt.IotDeviceManager
import com.velsanor.mqtt.MqttHelper
import com.velsanor.mqtt.model.DesiredBean
import com.velsanor.mqtt.model.ReportedBean
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * As a singleton, its flags and callbacks are shared by all callers; a second request of the same
 * kind replaces the callback stored by the first.
 */
object DeviceSettingManager : CommonDeviceManager() {
	/**
	 * String.format puts the desired fragment in place of %s; with whitespace stripped, a find
	 * request becomes {"state":{"desired":{"device_find":{...}}}}.
	 */
	const val DESIRED_TEMPLATE = "{ \"state\": { \"desired\": { %s } } }"
	/**
	 * Pending-request flags: each is set true by its starter and set false by the matching reply
	 * in OnShadowUpdate or by its timeout; the timeout filters read them, so a timer that ticks
	 * after the reply does nothing.
	 */
	private var renaming = false
	private var settingProfile = false
	private var loggingInAlexa = false
	private var logoutingAlexa = false
	private var settingAlexaLanguage = false
	private var logouting = false
	private var finding = false//查找中
	private var stoping = false //停止查找中
	// 带超时的回调
	private var findCallback: Callback? = null
	private var stopFindCallback: Callback? = null
	private var renameCallback: Callback? = null
	private var getProfileCallback: Callback? = null
	private var alexaLogoutCallback: Callback? = null
	private var alexaLanguageCallback: Callback? = null
	private var deviceLogoutCallback: Callback? = null
	/**
	 * Holds the timeout timers; clear() disposes them but leaves the container usable for the next
	 * add.
	 */
	private val subscriptions = CompositeDisposable()

	/**
	 * Called with each shadow change of a device. A null reportedBean skips even the deletion
	 * branch. The deletion check runs before the device filter because alexaLogout(device, ...)
	 * may target a device other than currentDevice; every later branch needs the update to be for
	 * currentDevice with connection false.
	 */
	fun OnShadowUpdate(device: IotDeviceBean, reportedBean: ReportedBean?, desired: DesiredBean?, connection: Boolean) {
		val deviceId = device.deviceUid
		if (reportedBean == null)return
		// 设备删除
		if (logouting && desired?.alexaLogout != null) {
			LogsUtil.logDebug("IOT_SERVICE", "Iot logout 收到desired alexa_logout")
			this.logouting = false
			// Deletion is confirmed by the desired alexaLogout key, not a reported one. The cloud
			// record is then deleted by uid and activation code; the callback gets 1 on error, or
			// 0 on success, when the device is also dropped from the device list.
			IotRequestManager.getInstance().deleteDevice(device.deviceUid, device.activationCode, object : HttpRequestUtils.ResultCallback<Any>() {
				override fun onError(e: Exception) {
					LogsUtil.logWarn("IOT_SERVICE", "iot iotDeleteDevice error " + e.message)
					deviceLogoutCallback?.invoke(1)
					deviceLogoutCallback = null
				}
				override fun onSuccess(response: Any?) {
					LogsUtil.logDebug("IOT_SERVICE", "iot iotDeleteDevice onSuccess " + device.deviceName)
					deviceLogoutCallback?.invoke(0)
					deviceLogoutCallback = null
					IotDeviceManager.removeDeviceFromDeviceList(device)
				}
			})
		}
		// When currentDevice is null and deviceId is not, the update stops here.
		if (!TextUtils.equals(currentDevice?.deviceUid, deviceId))return
		// Updates flagged as connection changes stop here, after the deletion branch has already
		// had its chance.
		if (connection)return
		//发现手柄
		val deviceFind = reportedBean.device_find
		if (deviceFind != null) {
			LogsUtil.logDebug("IOT_SERVICE", "OnShadowUpdate: device_find = " + deviceFind)
			// A reported action "find" is the device's acknowledgement of startFindHandset and
			// answers 0; it is checked whether or not finding is set.
			if (deviceFind.action == "find") {
				this.finding = false
				findCallback?.invoke(0)
				findCallback = null
			}
			if (stoping) { // 终止发现
				// The stop acknowledgement is handled only while stopFindHandset is pending; it
				// passes a null device_find fragment to reportState.
				if (deviceFind.action == "stop") {
					this.stoping = false
					stopFindCallback?.invoke(0)
					reportState(" \"device_find\":null ")
				}
			}
			var found = false
			// Every device_find report emits LPHandsetPagerStatusNotify: 1 when findStatus is
			// "finished" (which also passes a null device_find fragment to reportState), otherwise
			// 0.
			if (TextUtils.equals(deviceFind.findStatus, "finished")) {
				reportState(" \"device_find\":null ")
				found = true
			}
			emitEvent("LPHandsetPagerStatusNotify", if (found) 1 else 0)
		}

		// A profile reply is taken only once device_getfile.result is present; the method then
		// returns, so alexa and rename keys in the same update are not looked at.
		if (settingProfile && reportedBean.device_getfile != null) {
			if (reportedBean.device_getfile?.result != null) {
				handleProfileResult(reportedBean, deviceId)
				return
			}
		}
		// 配置alexaLogin
		if (loggingInAlexa && reportedBean.alexa_login != null) {
			LogsUtil.logDebug("IOT_SERVICE", "OnShadowUpdate: alexaLoginSuccess = true " + reportedBean.alexa_login?.result)
			loggingInAlexa = false
			val bean = reportedBean.alexa_login
			// alexaLogin takes no callback of its own; it answers through getProfileCallback, so
			// getProfileFirst must have stored one earlier. The success path of
			// handleProfileResult leaves that callback set for this reply, which uses it up.
			getProfileCallback?.invoke(bean!!.result)
			getProfileCallback = null
			reportState(" \"alexa_login\":null ")
		}
		// 配置alexaLogout
		if (logoutingAlexa && reportedBean.alexa_logout != null) {
			LogsUtil.logDebug("IOT_SERVICE", "OnShadowUpdate: alexaLogoutSuccess = true " + reportedBean.alexa_logout?.result)
			this.logoutingAlexa = false
			val bean = reportedBean.alexa_logout
			alexaLogoutCallback?.invoke(bean!!.result)
			reportState(" \"alexa_logout\":null ")
		}
		// 配置alexaLanguage
		if (settingAlexaLanguage && reportedBean.alexa_language != null) {
			LogsUtil.logDebug("IOT_SERVICE", "OnShadowUpdate: alexaLanguageSuccess = true " + reportedBean.alexa_language?.result)
			this.settingAlexaLanguage = false
			alexaLanguageCallback?.invoke(reportedBean.alexa_language!!.result)
			reportState(" \"alexa_language\":null ")
		}
		// 重命名设备
		if (renaming && reportedBean.device_rename != null) {
			LogsUtil.logDebug("IOT_SERVICE", "OnShadowUpdate: renameSuccess = true " + reportedBean.device_rename?.result)
			handleRenameResult(reportedBean)
		}
	}
	/**
	 * 处理重命名过程中回调
	 * @param reported
	 */
	private fun handleRenameResult(reported: ReportedBean) {
		this.renaming = false
		val result = reported.device_rename?.result
		renameCallback?.invoke(result)
		reportState(" \"device_rename\":null ")
		val deviceNameNew = reported.deviceName ?: ""
		currentDevice?.deviceName = deviceNameNew

		// Only result "0" pushes the new name to the cloud record; a failure of that update is
		// logged and not reported to the caller, who has already been answered.
		if (result == "0" && currentDevice != null) {
			IotRequestManager.getInstance().updateDevice(currentDevice!!.deviceUid, currentDevice!!.activationCode, deviceNameNew, object : HttpRequestUtils.ResultCallback<Any>() {
				override fun onError(e: Exception) {
					LogsUtil.logWarn("IOT_SERVICE", "iot iotUpdateDevice error " + e.message)
				}
				override fun onSuccess(response: Any?) {
					LogsUtil.logDebug("IOT_SERVICE", "iot iotUpdateDevice onSuccess " + deviceNameNew)
				}
			})
		}
	}
	/**
	 * 处理第一次获取profile结果
	 * @param reported
	 * @param deviceId
	 */
	private fun handleProfileResult(reported: ReportedBean, deviceId: String?) {
		val result = reported.device_getfile?.result
		if (result != null) {
			// Clearing settingProfile first makes the pending timeout's filter reject, so the
			// timer cannot later answer 1.
			settingProfile = false
			reportState(" \"device_getfile\":null ")
			LogsUtil.logDebug("IOT_SERVICE", "OnShadowUpdate:  getProfileSuccess = true ")
			val clientId = result.clientId
			val clientSecret = result.clientSecret
			val url = result.url

			if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(url)) {
				getProfileCallback?.invoke(3)
			} else {
				val info = AlexaProfileInfo()
				info.dsn = deviceId
				info.name = result.productName
				info.url = url
				info.client_id = clientId
				val intent = Intent(reactContext, AlexaLoginActivity::class.java)
				intent.putExtra(AlexaLoginActivity.PROFILE_EXTRA, info)
				// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a
				// context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				reactContext?.startActivity(intent)
			}
		}
	}
	/**
	 * 开始寻找手柄
	 * @param callback
	 */
	fun startFindHandset(callback: Callback) {
		clearSubscriptions()
		finding = true
		findCallback = callback
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return finding
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						finding = false
						if (findCallback != null) {
							findCallback!!.invoke(1)
							findCallback = null
						}
					}
				}))
		val action = "find"
		// The device_find key is passed as null to reportState before the find request is
		// published.
		reportState(" \"device_find\":null ")
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		// origin is "Android_" followed by the current epoch milliseconds, e.g. Android_1000 at
		// 1000 ms.
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "device_find": {
                    "origin": "${origin}",
                    "object": "handset",
                    "deviceUid": "${deviceId}",
                    "action": "${action}"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		// Removing every \s character compacts the JSON. It would also remove whitespace inside an
		// interpolated value, and here those values are only the uid, origin and fixed words.
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}
	/**
	 * 让指定设备登出alexa
	 * @param device
	 * @param callback
	 */
	fun alexaLogout(device: IotDeviceBean, callback: Callback) {
		clearSubscriptions()
		deviceLogoutCallback = callback
		logouting = true
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return logouting
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						logouting = false
						if (deviceLogoutCallback != null) {
							deviceLogoutCallback!!.invoke(1)
							deviceLogoutCallback = null
						}
					}
				}))
		val deviceId = device.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "alexa_logout": {
                    "origin": "${origin}",
                    "object": "Alexa",
                    "deviceUid": "${deviceId}",
                    "action": "AlexaLogout"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}

	/**
	 * 停止寻找手柄
	 * @param callback
	 */
	fun stopFindHandset(callback: Callback) {
		clearSubscriptions()
		stoping = true
		stopFindCallback = callback
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return stoping
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						stoping = false
						if (stopFindCallback != null) {
							stopFindCallback!!.invoke(1)
							stopFindCallback = null
						}
					}
				}))
		reportState(" \"device_find\":null ")
		val action = "stop"
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "device_find": {
                    "origin": "${origin}",
                    "object": "handset",
                    "deviceUid": "${deviceId}",
                    "action": "${action}"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}
	//重命名
	fun handsetRename(deviceIndex: String, deviceType: String, newName: String, callback: Callback) {
		clearSubscriptions()
		renaming = true
		renameCallback = callback
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return renaming
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						renaming = false
						if (renameCallback != null) {
							renameCallback!!.invoke(1)
							renameCallback = null
						}
					}
				})
		)
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		var goalId = deviceId
		var targetObject = "bridge"
		if (deviceIndex != "0" && "handset".equals(deviceType, ignoreCase = true)) {
			goalId += "-$deviceIndex"
			targetObject = "handset"
		}
		// 转义引号和反斜杠，避免名称破坏JSON结构
		val escapedName = newName.replace("\\", "\\\\").replace("\"", "\\\"")
		// For newName a"b the payload holds "newName":"a\"b".
		val desiredString = """
             "device_rename": {
                    "origin": "${origin}",
                    "object": "${targetObject}",
                    "deviceUid": "${goalId}",
                    "action": "rename",
                    "newName": "${escapedName}"
             }
        """
		// Unlike the other requests, only tabs and outer whitespace are removed, so spaces in the
		// new name reach the device.
		val messageString = String.format(DESIRED_TEMPLATE, desiredString).trim().replace("\\t".toRegex(), "")
		MqttHelper.publish(topic, messageString)
	}
	/**
	 * 首次获取profile
	 * @param callback
	 */
	fun getProfileFirst(callback: Callback) {
		clearSubscriptions()
		getProfileCallback = callback
		settingProfile = true
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return settingProfile
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						settingProfile = false
						if (getProfileCallback != null) {
							getProfileCallback!!.invoke(1)
							getProfileCallback = null
						}
					}
				}))
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "device_getfile": {
                    "origin": "${origin}",
                    "object": "profile",
                    "deviceUid": "${deviceId}",
                    "action": "getProfile"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}
	/**
	 * 第一次登录alexa
	 * @param redirectUri
	 * @param code
	 */
	fun alexaLogin(redirectUri: String, code: String) {
		clearSubscriptions()
		loggingInAlexa = true
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return loggingInAlexa
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						loggingInAlexa = false
						if (getProfileCallback != null) {
							getProfileCallback!!.invoke(1)
							getProfileCallback = null
						}
					}
				}))
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "alexa_login": {
                    "origin": "${origin}",
                    "object": "Alexa",
                    "deviceUid": "${deviceId}",
                    "action": "AlexaLogin",
                    "redirectUri": "${redirectUri}",
                    "code": "${code}"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}
	/**
	 * 设置alexa Language
	 *
	 * @param language
	 * @param callback
	 */
	fun setAlexaLanguage(language: String, callback: Callback) {
		clearSubscriptions()
		alexaLanguageCallback = callback
		settingAlexaLanguage = true
		// 超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return settingAlexaLanguage
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(aLong: Long?) {
						settingAlexaLanguage = false
						if (alexaLanguageCallback != null) {
							alexaLanguageCallback!!.invoke(1)
							alexaLanguageCallback = null
						}
					}
				}))
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "alexa_language": {
                    "origin": "${origin}",
                    "object": "Alexa",
                    "deviceUid": "${deviceId}",
                    "action": "setAlexaLanguage",
                    "language": "${language}"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}

	/**
	 * alexa登出
	 *
	 * @param callback
	 */
	fun alexaLogout(callback: Callback) {
		clearSubscriptions()
		alexaLogoutCallback = callback
		logoutingAlexa = true
		//超时处理
		subscriptions.add(Flowable.interval(timeout, TimeUnit.SECONDS, Schedulers.computation()).filter(
				object : Predicate<Long> {
					@Throws(Exception::class)
					override fun test(it: Long): Boolean {
						return logoutingAlexa
					}
				}).subscribe(
				object : Consumer<Long> {
					@Throws(Exception::class)
					override fun accept(
							aLong: Long?) {
						logoutingAlexa = false
						if (alexaLogoutCallback != null) {
							alexaLogoutCallback!!.invoke(1)
							alexaLogoutCallback = null
						}
					}
				}))
		val deviceId = currentDevice?.deviceUid
		val topic = "\$aws/things/${deviceId}/shadow/update"
		val type = "Android"
		val origin = type + "_" + System.currentTimeMillis()
		val desiredString = """
             "alexa_logout": {
                    "origin": "${origin}",
                    "object": "Alexa",
                    "deviceUid": "${deviceId}",
                    "action": "AlexaLogout"
             }
        """
		val messageString = String.format(DESIRED_TEMPLATE, desiredString)
		MqttHelper.publish(topic, messageString.replace("\\s".toRegex(), ""))
	}
	/**
	 * Disposes every pending timeout timer. Each starter calls it first, so starting any request
	 * cancels the timeout of the one before, whose flag and callback stay as they were.
	 */
	fun clearSubscriptions() {
		subscriptions.clear()
	}
}
