/*
 * Stores the last used device's UUID and JSON and a contact device JSON in one private
 * SharedPreferences file. All access goes through companion functions on a single shared handle.
 * Setters write with apply, which commits in the background. Getters return an empty string for a
 * key that was never written.
 */
package com.velsanor.local.util

import android.content.Context
import android.content.SharedPreferences

import com.velsanor.MainApplication

import java.io.Serializable

class LocalPreference : Serializable {
    companion object {
        private const val LOCAL_DEVICE_SHARED = "local_device_info"
        private const val LAST_DEVICE_UUID = "last_device_uuid"

        private const val LAST_DEVICE_JSON = "last_device_json"

        private const val CONTACT_DEVICE = "contact_device"

        /**
         * The handle is opened when the companion first initializes, so MainApplication.instance
         * must already be set before any member is used.
         */
        private val pref: SharedPreferences =
            MainApplication.instance.getSharedPreferences(
                LOCAL_DEVICE_SHARED,
                Context.MODE_PRIVATE
            )


        fun clearPreferences() {
            val editor = pref.edit()
            // This removes every key in this preferences file, not only the three named here.
            editor.clear()
            editor.apply()
        }

        fun setLastDeviceUuid(deviceUUID: String) {
            val editor = pref.edit()
            editor.putString(LAST_DEVICE_UUID, deviceUUID)
            editor.apply()
        }

        fun getLastDeviceUuid(): String {
            // The setters accept only non-null strings and the default is non-null, so the stored
            // value is never null.
            return pref.getString(LAST_DEVICE_UUID, "")!!
        }

        fun setLastDeviceJson(deviceJson: String) {
            val editor = pref.edit()
            editor.putString(LAST_DEVICE_JSON, deviceJson
            )
            editor.apply()
        }

        fun getLastDeviceJson(): String {
            return pref.getString(LAST_DEVICE_JSON, "")!!
        }

        fun setContactDevice(deviceJson: String) {
            val editor = pref.edit()
            editor.putString(CONTACT_DEVICE, deviceJson)
            editor.apply()
        }

        fun getContactDevice(): String {
            // This returns the same result as the other getters, using an elvis fallback in place
            // of the non-null assertion.
            return pref.getString(CONTACT_DEVICE, "") ?: ""
        }
    }
}
