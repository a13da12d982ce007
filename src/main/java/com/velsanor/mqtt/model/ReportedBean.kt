/*
 * Holds a device's reported state as nullable properties that Gson fills from JSON, with one
 * nested data class per command reply. Most nested classes carry origin, object and result.
 * OTAUpdate and DeviceFind carry action and deviceUid instead of, or along with, a result.
 */
package com.velsanor.mqtt.model

import com.google.gson.annotations.SerializedName
import com.velsanor.local.model.DeviceInfo

/**
 * Every property defaults to null, so any key missing from the payload stays null and callers must
 * null-check each one.
 */
class ReportedBean {
    var connect_status: String? = null
    var compareId: String? = null
    var userId: String? = null
    var bridgeStatus: String? = null
    var bridgeVersion: String? = null
    var updateVersion: String? = null
    var release: String? = null
    var updating: DeviceInfo? = null
    var alexa: AlexaBean? = null
    /**
     * Binds the JSON key OTA_checkOTAState to this property; without the annotation Gson would
     * match the key OTAState instead.
     */
    @SerializedName("OTA_checkOTAState")
    var OTAState: CheckOTAState? = null
    var OTA_update: OTAUpdate? = null
    var device_find: DeviceFind? = null
    var deviceUid: String? = null
    var deviceName: String? = null
    var device_rename: DeviceRenameBean? = null
    /**
     * Both the list and each of its elements may be null.
     */
    var childDevice: List<ChildDeviceBean?>? = null
    var device_getfile: DeviceGetfileBean? = null
    var alexa_login: AlexaLogin? = null
    var alexa_logout: AlexaLogout? = null
    var alexa_language: AlexaLanguage? = null
    var action: ActionBean? = null

    // deviceUid, childDevice and action are not part of the text form
    override fun toString(): String {
        // Null properties print as the text null, and nested beans print through their generated
        // data-class toString.
        return "ReportedBean(connect_status=$connect_status, compareId=$compareId, userId=$userId" +
                ", bridgeStatus=$bridgeStatus, bridgeVersion=$bridgeVersion, updateVersion=$updateVersion" +
                ", release=$release, updating=$updating, alexa=$alexa, OTAState=$OTAState" +
                ", OTA_update=$OTA_update, device_find=$device_find, deviceName=$deviceName" +
                ", device_rename=$device_rename, device_getfile=$device_getfile" +
                ", alexa_login=$alexa_login, alexa_logout=$alexa_logout, alexa_language=$alexa_language)"
    }

    /**
     * The backticks are needed because object is a Kotlin keyword. Unlike the other replies,
     * result here is an Int, so Gson parses the value as a number.
     */
    data class CheckOTAState (
        var origin: String?,
        var `object`: String?,
        var result: Int?,
    )

    data class OTAUpdate (
        var origin: String?,
        var `object`: String?,
        var type: String?,
        var deviceUid: String?,
        var action: String?
    )

    data class DeviceFind (
        var origin: String?,
        var `object`: String?,
        var action: String?,
        var deviceUid: String?,
        var findStatus: String?,
    )
    data class DeviceRenameBean(
        var origin: String?,
        var `object`: String?,
        var result: String?
    )
    data class AlexaLogin(
       var origin: String?,
       var `object`: String?,
       var result: String?
    )
    data class AlexaLogout(
        var origin: String?,
        var `object`: String?,
        var result: String?
    )

    data class AlexaLanguage(
        var origin: String?,
        var `object`: String?,
        var result: String?
    )
    data class ActionBean(
        var origin: String?,
        var `object`: String?,
        var result: String?
    )
}
