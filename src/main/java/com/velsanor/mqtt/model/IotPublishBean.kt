/*
 * Publish payload that nests desired fields under state; its DesiredBean is this nested class, not
 * the top-level one.
 */
package com.velsanor.mqtt.model

class IotPublishBean {

    var state: StateBean? = null

    class StateBean {

        var desired: DesiredBean? = null

        class DesiredBean {

            /**
             * Nullable but starts at 0, so an unset timestamp stays 0.
             */
            var updateTimestamp: Long? = 0
            var action: String? = null
            var `object`: String? = null
            var origin: String? = null
            var type: String? = null
            var deviceUid: String? = null

        }
    }
}
