/*
 * Pushes network connectivity changes to React Native JavaScript as LPNetworkStateChangeNotify
 * events, with 1 for connected and 0 for not, and answers direct queries from a cached application
 * flag. On Lollipop and later, construction registers a callback that covers any network: a
 * network becoming available reports 1, and a lost network reports whether a default network
 * remains. Events are dropped while no JS runtime is active.
 */
package com.velsanor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.velsanor.manager.ConstantsManager
import com.velsanor.mqtt.NotProguard
import com.velsanor.utils.log.LogsUtil

@NotProguard
class LPNetworkObserverRN(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Event name that JS subscribes to through the device event emitter.
     */
    val NOTIFY_KEY = "LPNetworkStateChangeNotify"

    init {
        LogsUtil.logDebug("LogTag", "LPNetworkObserverRN init")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val connectivityManager = ContextCompat.getSystemService(reactApplicationContext, ConnectivityManager::class.java) as ConnectivityManager
            // onAvailable fires for each network that becomes usable, so several 1 events may
            // arrive in a row.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(),
                    object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    LogsUtil.logDebug("LogTag", "LPNetworkObserverRN onAvailable")
                    sendEvent(NOTIFY_KEY, 1)
                }

                override fun onLost(network: Network) {
                    LogsUtil.logDebug("LogTag", "LPNetworkObserverRN onLost")
                    // Losing one network does not mean being offline, so this reports whether a
                    // default network is still there instead of always sending 0.
                    sendEvent(NOTIFY_KEY, if (connectivityManager.activeNetwork != null) 1 else 0)
                }
            })
        }
    }

    /**
     * Emits only while a Catalyst instance is active; before JS has loaded or after teardown the
     * event is dropped, not queued.
     */
    private fun sendEvent(eventName: String, value: Any) {
        if (reactApplicationContext != null && reactApplicationContext.hasActiveCatalystInstance()) {
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, value)
        }
    }

    override fun getName(): String {
        return "LPNetworkObserverRN"
    }

    /**
     * Reads MainApplication.isNetworkAvailable instead of querying ConnectivityManager, so the
     * answer is only as current as that flag.
     */
    @ReactMethod
    fun LPCurrentNetworkState(callback: Callback) {
        val isNetworkAvailable = MainApplication.isNetworkAvailable
        LogsUtil.logDebug("LogTag", "LPCurrentNetworkState $isNetworkAvailable")
        callback(if (isNetworkAvailable) 1 else 0)
    }

    /**
     * Network state constants from ConstantsManager, exported to JS when the module loads.
     */
    override fun getConstants(): Map<String, Any>? {
        return ConstantsManager.getNetworkStateConstants()
    }
}
