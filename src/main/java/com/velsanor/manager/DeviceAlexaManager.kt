/*
 * Routes Alexa login, logout, account-state and language requests from React Native callbacks to
 * either a cloud path or a local device path, answering each callback with a numeric status code.
 * Each public dispatcher takes the cloud path when currentDevice is set and the map has no
 * "nativeUUID" key. Otherwise it calls a local variant, which resolves the DeviceItem through
 * findDeviceByUuid. That variant then sends an async request through AmazonRequestAction or
 * AlexaServiceManager and reports the result from the request callback. Cloud reads of state and
 * language come from the IotDeviceManager.alexaMap cache and make no request.
 */
package com.velsanor.manager

import android.content.Intent
import android.text.TextUtils
import com.android.wiimu.model.DeviceItem
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.velsanor.alexa.AlexaServiceManager
import com.velsanor.alexa.AmazonRequestAction
import com.velsanor.alexa.model.AlexaProfileInfo
import com.velsanor.alexa.model.AmazonLoginInfo
import com.velsanor.alexa.ui.AlexaLoginActivity
import com.velsanor.mqtt.IotDeviceManager
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.IOkHttpRequestCallback
import com.velsanor.utils.okhttp.OkHttpResponseItem

object DeviceAlexaManager : CommonDeviceManager() {
    /**
     * Answers (0, body text) on success, (1, "") when no device matches the UUID, and (1, reason)
     * on a null response or a request error, so the caller always gets a string as the second
     * argument, though e.message may be null.
     */
    fun getAlexaLanguageLocal(deviceMap: ReadableMap?, callback: Callback) {
        val device = findDeviceByUuid(deviceMap)
        if (device == null) {
            callback.invoke(1, "")
            return
        }

        AmazonRequestAction.getDeviceAlexaLanguage(device, object : IOkHttpRequestCallback() {
            override fun onSuccess(response: Any?) {
                super.onSuccess(response)
                if (response == null) {
                    LogsUtil.logInfo(
                        "LPRN_LOCAL_TAG",
                        "LPGetDeviceAlexaLanguage come to onSuccess, but the response is null"
                    )
                    callback.invoke(1, "response == null")
                    return
                }
                // Assumes every non-null success response is an OkHttpResponseItem; any other type
                // throws ClassCastException here inside the request callback instead of reaching
                // the caller.
                val responseItem = response as OkHttpResponseItem
                val bodyText = responseItem.bodyText
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "LPGetDeviceAlexaLanguage onSuccess")
                callback.invoke(0, bodyText)
            }

            override fun onError(e: Exception) {
                super.onError(e)
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "LPGetDeviceAlexaLanguage onFailure")
                callback.invoke(1, e.message)
            }


        })
    }
    /**
     * Reports only a status code, 0 on success and 1 on a missing device or a request error, with
     * no payload.
     */
    fun setAlexaLanguageLocal(
                                 deviceMap: ReadableMap?,
                                 language: String,
                                 callback: Callback) {
        val device = findDeviceByUuid(deviceMap)
        if (device == null) {
            callback.invoke(1)
            return
        }

        AmazonRequestAction.setDeviceAlexaLanguage(
            device,
            language,
            object : IOkHttpRequestCallback() {
                override fun onSuccess(response: Any) {
                    super.onSuccess(response)
                    LogsUtil.logInfo("LPRN_LOCAL_TAG", "LPDeviceAlexaLanguageSet onSuccess")
                    callback.invoke(0)
                }

                override fun onError(e: Exception) {
                    super.onError(e)
                    LogsUtil.logInfo("LPRN_LOCAL_TAG", "LPDeviceAlexaLanguageSet onFailure")
                    callback.invoke(1)
                }

            })
    }

    /**
     * Codes: 1 for a missing device or a request error, 3 for a null, wrongly typed or incomplete
     * profile. A complete profile does not invoke the callback at all; it opens AlexaLoginActivity
     * with the device and profile as extras, and that screen carries the login on.
     */
    fun localAlexaLogin(
                           deviceMap: ReadableMap?,
                           callback: Callback) {
        val device = findDeviceByUuid(deviceMap)
        if (device == null) {
            LogsUtil.logInfo(
                "LPRN_LOCAL_TAG",
                "LPDeviceLoginAlexa localAlexaLogin failed curSelectedDevice == null"
            )
            callback.invoke(1)
            return
        }
        AlexaServiceManager.getInstance(reactContext, device)
            .loginAccount(object : IOkHttpRequestCallback() {
                override fun onSuccess(response: Any?) {
                    super.onSuccess(response)
                    if (response == null) {
                        LogsUtil.logInfo(
                            "LPRN_LOCAL_TAG",
                            "LPDeviceLoginAlexa come to onSuccess, but the response is null"
                        )
                        callback.invoke(3)
                    } else {
                        // The is-check smart-casts response, so profile below is typed
                        // AlexaProfileInfo and can be put in the intent directly.
                        if (response !is AlexaProfileInfo) {
                            LogsUtil.logInfo(
                                "LPRN_LOCAL_TAG",
                                "LPDeviceLoginAlexa come to onSuccess, but the response is not AlexaProfileInfo.class"
                            )
                            callback.invoke(3)
                        } else {
                            val profile = response
                            // All four fields are required; TextUtils.isEmpty treats both null and
                            // "" as missing, so one blank field yields code 3.
                            if (TextUtils.isEmpty(profile.name)
                                || TextUtils.isEmpty(profile.client_id)
                                || TextUtils.isEmpty(profile.client_secert)
                                || TextUtils.isEmpty(profile.url)
                            ) {
                                LogsUtil.logInfo(
                                    "LPRN_LOCAL_TAG",
                                    "LPDeviceLoginAlexa come to onSuccess, but some data is null:$profile"
                                )
                                callback.invoke(3)
                            } else {
                                LogsUtil.logInfo("LPRN_LOCAL_TAG", "GetAlexaProfile onSuccess ")
                                val intent = Intent(
                                    reactContext,
                                    AlexaLoginActivity::class.java
                                )
                                intent.putExtra(AlexaLoginActivity.DEVICE_ITEM_EXTRA, device)
                                intent.putExtra(AlexaLoginActivity.PROFILE_EXTRA, response)
                                // Android requires FLAG_ACTIVITY_NEW_TASK when the starting
                                // context is not an Activity, which is the case for a context held
                                // outside any screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // With a null reactContext the safe call skips the launch, and the
                                // callback has already been bypassed on this branch, so the caller
                                // hears nothing.
                                reactContext?.startActivity(intent)
                            }
                        }
                    }
                }

                override fun onError(e: Exception) {
                    super.onError(e)
                    LogsUtil.logWarn("LPRN_LOCAL_TAG", "LPDeviceLoginAlexa onFailure:$e")
                    callback.invoke(1)
                }
            })
    }

    /**
     * Note the callback comes first here, unlike the other methods. Codes: 0 when logged in and
     * MQTT registration succeeds, 1 when not logged in or registration fails, and 2 for an unknown
     * device, an unrecognised message or a failed status request.
     */
    fun getLocalAlexaStatus(callback: Callback, map: ReadableMap?) {
        val device = findDeviceByUuid(map)
        if (device == null) {
            callback.invoke(2)
            return
        }
        AlexaServiceManager.getInstance(reactContext, device).getAccountStatus(object : AmazonRequestAction.IAmazonLoginCallback {
            override fun onSuccess(amazonLoginInfo: AmazonLoginInfo) {
                LogsUtil.logInfo(
                    "LPRN_LOCAL_TAG", "LPDeviceAlexaAccountState getAccountStatus onSuccess:"
                            + amazonLoginInfo.msg
                )
                val msg = amazonLoginInfo.msg
                when (msg) {
                    // A logged-in answer is held back until DeviceMQTTManager.registerDevice
                    // finishes, so code 0 means both the Alexa login and the MQTT registration
                    // succeeded.
                    AmazonLoginInfo.LOGIN -> DeviceMQTTManager.registerDevice(
                        device,
                        object : DeviceMQTTManager.RegisterDeviceListener {
                            override fun onSuccess() {
                                callback.invoke(0)
                            }

                            override fun onFail(e: Exception) {
                                callback.invoke(1)
                            }

                        }
                    )

                    AmazonLoginInfo.NOT_LOGIN -> callback.invoke(1)
                    else -> callback.invoke(2)
                }
            }

            override fun onFailed(responseCode: Int, e: Exception) {
                LogsUtil.logWarn(
                    "LPRN_LOCAL_TAG",
                    "LPDeviceAlexaAccountState getAccountStatus onFailed:$e"
                )
                callback.invoke(2)
            }

        })
    }

    /**
     * Cloud path example: currentDevice set and map null gives the cached bean's state, or 2 when
     * alexaMap has no entry for its deviceUid. A map with "nativeUUID" always goes local. With
     * currentDevice null and no key, the local lookup finds no device, so the answer is 2.
     */
    fun getAlexaState(map: ReadableMap?, callback: Callback) {
        if (currentDevice != null && (map == null || !map.hasKey("nativeUUID"))) {
            val uid = currentDevice?.deviceUid
            val alexaBean = IotDeviceManager.alexaMap[uid]
            callback.invoke(
                if (alexaBean != null) alexaBean.getAlexaState() else 2
            ) // 0:login|1:logout|2:unknown
            return
        }

        getLocalAlexaStatus(callback, map)
    }

    /**
     * Does a linear scan over every UPnP device known to WiimuUpnpDeviceManager and returns the
     * first one whose devStatus.uuid equals the given value. It returns null when the map is null,
     * lacks the key, or no device matches.
     */
    fun findDeviceByUuid(map: ReadableMap?): DeviceItem? {
        if (map != null && map.hasKey("nativeUUID")) {
            val nativeUUID = map.getString("nativeUUID")
            val devices = WiimuUpnpDeviceManager.me().allDevices
            for (item in devices) {
                val devState = item.devStatus
                if (devState.uuid == nativeUUID) {
                    return item
                }
            }
        }

        return null
    }




    /**
     * The callback is optional; a null callback just drops the result. Codes are 0 on success and
     * 1 on a missing device or a request error.
     */
    fun localAlexaLogout(device: DeviceItem?, callback: Callback?) {
        if (device == null) {
            if (callback != null) callback.invoke(1)
            return
        }
        AlexaServiceManager.getInstance(reactContext, device).logoutAccout(object : IOkHttpRequestCallback() {
            override fun onSuccess(response: Any) {
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "LPDeviceLogoutAlexa onSuccess")
                if (callback != null) callback.invoke(0)
            }

            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_LOCAL_TAG", "LPDeviceLogoutAlexa onFailure")
                if (callback != null) callback.invoke(1)
            }

        })
    }


    /**
     * Cloud login goes through DeviceSettingManager.getProfileFirst with the same callback, so its
     * codes come from that method rather than the local 1/3 scheme.
     */
    fun loginAlexa(map: ReadableMap?, callback: Callback) {
        if (currentDevice != null && (map == null || !map.hasKey("nativeUUID"))) {
            // do cloud request
            DeviceSettingManager.getProfileFirst(callback)
        } else {
            // do local request
            localAlexaLogin(map, callback)
        }
    }

    /**
     * Same routing rule as the other dispatchers; on the local path a missing device yields a bare
     * code 1.
     */
    fun setAlexaLanguage(map: ReadableMap?, language: String, callback: Callback) {
        if (currentDevice != null && (map == null || !map.hasKey("nativeUUID"))) {
            DeviceSettingManager.setAlexaLanguage(language, callback)
        } else {
            setAlexaLanguageLocal(map, language, callback)
        }
    }



    /**
     * The cloud answer is the cached language only, with no network request, so it can be stale
     * until alexaMap is refreshed elsewhere. A missing cache entry gives (1, "alexa state ==
     * null").
     */
    fun getAlexaLanguage(map: ReadableMap?, callback: Callback) {
        if (currentDevice != null && (map == null || !map.hasKey("nativeUUID"))) {
            val uid = currentDevice?.deviceUid
            val alexaBean = IotDeviceManager.alexaMap[uid]
            if (alexaBean != null) {
                callback.invoke(0, alexaBean.language)
            } else {
                callback.invoke(1, "alexa state == null")
            }
        } else {
            getAlexaLanguageLocal(map, callback)
        }
    }
    /**
     * The local branch resolves the device before calling localAlexaLogout, so an unknown UUID
     * arrives as null and is answered with code 1 without any request.
     */
    fun logoutAlexa(map: ReadableMap?, callback: Callback) {
        if (currentDevice != null && (map == null || !map.hasKey("nativeUUID"))) {
            // do cloud request
            DeviceSettingManager.alexaLogout(callback)
        } else {
            // do local request
            localAlexaLogout(findDeviceByUuid(map), callback)
        }
    }



}
