/*
 * Filter fields for a device list request, both nullable strings.
 */
package com.velsanor.cloud.requestmodel

// 获取设备列表参数
class GetDeviceListParam {
    // 设备组
    var deviceGroupName: String? = null
    var hasConnectStatus: String? = null
}
