/*
 * Model of a get-file reply: object and origin plus a result with url, client credentials and
 * product name.
 */
package com.velsanor.mqtt.model

class DeviceGetfileBean {
    class ResultBean {
        var url: String? = null
        var clientId: String? = null
        var clientSecret: String? = null
        var productName: String? = null
    }

    var `object`: String? = null
    var origin: String? = null
    var result: ResultBean? = null
}
