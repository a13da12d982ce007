/*
 * Describes one IoT device, with any child devices attached. The online status is kept as text in
 * connect_status. isOnline and isOffline compare it with the companion constants, so any other
 * value makes both false. String fields default to empty and the status defaults to offline, so a
 * device missing those keys reads as offline.
 */
package com.velsanor.cloud.callbackmodel

import android.text.TextUtils
import com.velsanor.mqtt.model.ChildDeviceBean

class IotDeviceBean {
    /**
     * deviceGroupName:string设备组名称
     * deviceUid:string设备UID
     * activationCode:string激活码
     * deviceName:string设备名称
     * connect_status:string在线状态，online在线，offline不在线
     * lastUpdateDate:string最后一次数据更新时间
     * childDevice:array子设备信息
     */
    var deviceTypeId: String = ""
    var deviceGroupName: String = ""
    var deviceUid: String = ""
    var activationCode: String = ""
    var deviceName: String = ""
    // 设备状态 在线： online 离线： offline
    var connect_status: String = OFFLINE
    var lastUpdateDate: String = ""
    var childDevice: List<ChildDeviceBean>? = null


    /**
     * 是否在线（设备状态 在线： online 离线： offline）
     */
    val isOnline: Boolean
        get() = TextUtils.equals(connect_status, ONLINE)
    /**
     * 是否离线（设备状态 在线： online 离线： offline）
     */
    val isOffline: Boolean
        get() = TextUtils.equals(connect_status, OFFLINE)

    override fun toString(): String {
        // Prints every field, and childDevice through the list's own toString, so a null list
        // shows as null.
        return "IotDeviceBean(deviceTypeId='$deviceTypeId', deviceGroupName='$deviceGroupName', deviceUid='$deviceUid', activationCode='$activationCode', deviceName='$deviceName', connect_status='$connect_status', lastUpdateDate='$lastUpdateDate', childDevice=$childDevice)"
    }

    companion object {
        /**
         * isOnline and isOffline compare against these values, so editing either one changes which
         * status text is recognised.
         */
        val ONLINE = "online"
        val OFFLINE = "offline"
    }
}
