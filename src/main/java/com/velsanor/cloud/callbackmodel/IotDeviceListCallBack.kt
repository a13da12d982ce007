/*
 * A device-list response: a code and a message, with a nullable list of IotDeviceBean entries.
 */
package com.velsanor.cloud.callbackmodel

class IotDeviceListCallBack {
    var message: String? = null

    var code: String? = null

    var result: List<IotDeviceBean>? = null

}
