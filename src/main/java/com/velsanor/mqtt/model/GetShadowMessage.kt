/*
 * Model of a get-shadow reply holding version, timestamp and the reported state.
 */
package com.velsanor.mqtt.model

class GetShadowMessage {

    var version: Int = 0
    var timestamp: Long = 0
    var state: StateBean? = null

    class StateBean {

        var reported: ReportedBean? = null

    }
}
