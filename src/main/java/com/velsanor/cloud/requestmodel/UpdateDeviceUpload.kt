/*
 * Serializable fields for updating a device's name and activation code by uid.
 */
package com.velsanor.cloud.requestmodel

import java.io.Serializable

class UpdateDeviceUpload : Serializable {
    var deviceUid: String? = null
    var deviceName: String? = null
    var activationCode: String? = null
}
