/*
 * Holds code and message strings plus a nested result carrying certificate, key, endpoint and
 * device strings; every field is nullable and starts null.
 */
package com.velsanor.cloud.callbackmodel

class AddDeviceCallBack {
    var code: String? = null
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean {
        var certificatePem: String? = null
        var certificateUid: String? = null
        var clientRestEndpoint: String? = null
        var deviceUid: String? = null
        var privateKey: String? = null
        var publicKey: String? = null

    }
}
