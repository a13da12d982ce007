/*
 * Gson model for a desired-state message: optional nested Alexa-logout and contact-update sections
 * plus top-level timestamp, object, action and origin fields.
 */
package com.velsanor.mqtt.model

import com.google.gson.annotations.SerializedName

class DesiredBean {

    /**
     * Only this property has a different JSON key, alexa_logout.
     */
    @SerializedName("alexa_logout")
    var alexaLogout: AlexaLogoutBean? = null
    var contactInfoUpdate_deleteAll: ContactInfoUpdateDeleteAllBean? = null
    var contactInfoUpdate_insert: ContactInfoUpdateInsertBean? = null

    var lastUpdateTimestamp: Long = 0
    /**
     * Backticks are needed because object is a Kotlin keyword; the JSON key is still object.
     */
    var `object`: String? = null
    var action: String? = null
    var origin: String? = null

    class ContactInfoUpdateDeleteAllBean {

        var lastUpdateTimestamp: Long = 0
        var `object`: String? = null
        var action: String? = null
        var origin: String? = null

    }

    class ContactInfoUpdateInsertBean {
        var lastUpdateTimestamp: Long = 0
        var `object`: String? = null
        var action: String? = null
        var origin: String? = null
    }

    class AlexaLogoutBean {
        var `object`: String? = null
        var action: String? = null
        var deviceUid: String? = null
        var origin: String? = null

    }
}
