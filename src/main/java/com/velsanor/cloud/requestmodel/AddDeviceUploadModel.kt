/*
 * Request model for adding a device, holding its identity fields, a device endpoint object and an
 * optional list of child devices.
 */
package com.velsanor.cloud.requestmodel

import com.velsanor.cloud.callbackmodel.GetPDADeviceInfoCallBack
import java.io.Serializable

class AddDeviceUploadModel : Serializable {

    var deviceEndpoint: GetPDADeviceInfoCallBack? = null
    var deviceTypeId: String? = null
    var deviceUid: String? = null
    var deviceVersion: String? = null
    var macAddress: String? = null
    var deviceName: String? = null
    var activationCode: String? = null
    var deviceGroupName: String? = null

    var childDevices: List<ChildDevicesBean>? = null

    /**
     * Each child entry carries only its own uid, name and type id.
     */
    class ChildDevicesBean {

        var deviceUid: String? = null
        var deviceName: String? = null
        var deviceTypeId: String? = null
    }
}
