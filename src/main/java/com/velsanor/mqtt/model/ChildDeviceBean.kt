/*
 * Holds a child device's name, id, type, versions and connection status; the status checks compare
 * connectStatus with IotDeviceBean's constants rather than this class's own.
 */
package com.velsanor.mqtt.model

import android.text.TextUtils
import com.velsanor.cloud.callbackmodel.IotDeviceBean

class ChildDeviceBean {
    companion object{
        val OFFLINE = "offline"; //Device is offline.
        val ONLINE = "online"; //Device is online.
    }

    var deviceName: String? = null
    var deviceUid: String? = null
    var deviceType: String? = null
    var deviceVersion: String? = null
    var updateVersion: String? = null
    var connectStatus: String? = null

    /**
     * TextUtils.equals treats two nulls as equal, so a null status matches only a null constant.
     */
    fun isOffline(): Boolean {
        return TextUtils.equals(connectStatus, IotDeviceBean.OFFLINE);
    }
    fun isOnline(): Boolean {
        return TextUtils.equals(connectStatus, IotDeviceBean.ONLINE);
    }

}
