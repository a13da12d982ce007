/*
 * Models a shadow update document: previous and current snapshots, each with a version and a state
 * of reported and desired parts, plus a timestamp.
 */
package com.velsanor.mqtt.model

class UpdateShadowDocMessage {

    /**
     * These custom accessors only read and write the backing field.
     */
    var previous: PreviousBean? = null
        get() = field
        set(value) {
            field = value
        }
    var current: CurrentBean? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * This timestamp is an Int, while the other models here use Long.
     */
    var timestamp: Int = 0
        get() = field
        set(value) {
            field = value
        }

    class PreviousBean {
        var state: StateBean? = null
            get() = field
            set(value) {
                field = value
            }
        var version: Int = 0
            get() = field
            set(value) {
                field = value
            }
    }

    class CurrentBean {

        var state: StateBean? = null
        var version: Int = 0

    }

    /**
     * PreviousBean and CurrentBean share this; DesiredBean resolves to the top-level class in this
     * package.
     */
    class StateBean {
        var reported: ReportedBean? = null
        var desired: DesiredBean? = null
    }

}
