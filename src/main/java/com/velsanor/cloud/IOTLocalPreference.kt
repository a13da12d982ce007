/*
 * Keeps IoT account, registration and server settings in one private SharedPreferences file,
 * reached through static-style companion functions. The file is opened from
 * MainApplication.instance when the companion first loads, so the application instance must exist
 * before any call. Each setter writes one key and calls apply(), so getters see the new value at
 * once while the disk write happens later. Registration flags and device JSON use keys made from a
 * fixed prefix followed by a uuid, which gives each device its own entry. Absent strings read back
 * as an empty string rather than null.
 */
package com.velsanor.cloud

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.velsanor.MainApplication
import java.io.Serializable

class IOTLocalPreference : Serializable {

    companion object {
        private var IOT_LOCAL_ACCOUNT_DATA_SHARED = "iot_local_account_data_shared"

        /**
         * Opened once, at companion initialisation, and shared by every function below.
         */
        private val pref = MainApplication.instance.getSharedPreferences(IOT_LOCAL_ACCOUNT_DATA_SHARED, Context.MODE_PRIVATE)

        private var IOT_ACCOUNT_USERNAME = "iot_account_username"
        private var IOT_ACCOUNT_USERID = "iot_account_client_id"
        private var IOT_ACCOUNT_ACCESS_TOKEN = "iot_account_access_token"
        private var IOT_ACCOUNT_SAVE_TIME = "iot_account_save_time"
        private var IOT_REGISTERED = "iot_registered"
        private var IOT_REGISTERED_DEVICE = "iot_registered_device"
        private const val IOT_CONTACTS_UPDATE_TIME = "iot_contacts_update_time"
        private var IOT_PHONE_UUID = "iot_phone_uuid"
        private var IOT_PROJECT_INFO = "iot_project_info"
        private var IOT_API_SERVER = "iot_api_server"
        private var IOT_CLIENT_ID = "iot_client_id"

        fun clearAll() {
            // Removes every key in this file, including the phone uuid, the registrations and the
            // project-info flag.
            pref.edit().clear().apply()
        }

        fun setAccountSaveTime(saveTime: Long) {
            val editor = pref.edit()
            editor.putLong(IOT_ACCOUNT_SAVE_TIME, saveTime)
            editor.apply()
        }

        fun setAccountUsername(username: String) {
            val editor = pref.edit()
            editor.putString(IOT_ACCOUNT_USERNAME, username)
            editor.apply()
        }

        fun setRegisteredDevice(uuid: String, deviceJson: String) {
            val editor = pref.edit()
            // The uuid is appended with no separator, so uuid "abc" is stored under
            // "iot_registered_deviceabc".
            editor.putString(IOT_REGISTERED_DEVICE + uuid, deviceJson)
            editor.apply()
        }

        fun setRegistered(uuid: String, isRegistered: Boolean) {
            val editor = pref.edit()
            // Same scheme as the device JSON key: uuid "abc" becomes "iot_registeredabc".
            editor.putBoolean(IOT_REGISTERED + uuid, isRegistered)
            editor.apply()
        }

        fun getAccountUsername(): String = pref.getString(IOT_ACCOUNT_USERNAME, "")!!

        fun setAccountUserId(userId: String) {
            val editor = pref.edit()
            editor.putString(IOT_ACCOUNT_USERID, userId)
            editor.apply()
        }

        fun getAccountUserId(): String = pref.getString(IOT_ACCOUNT_USERID, "")!!

        /**
         * The save time is refreshed only when the token differs from the stored one; saving the
         * same token again keeps the earlier time. The time and the token go out in two separate
         * apply() calls.
         */
        fun setAccessToken(newAccessToken: String) {
            val accessToken = getAccessToken()
            if (!TextUtils.equals(newAccessToken, accessToken)) {
                setAccountSaveTime(System.currentTimeMillis())
            }
            val editor = pref.edit()
            editor.putString(IOT_ACCOUNT_ACCESS_TOKEN, newAccessToken)
            editor.apply()
        }

        fun getAccessToken(): String {
            return pref.getString(IOT_ACCOUNT_ACCESS_TOKEN, "")!!
        }

        fun isRegistered(uuid: String): Boolean = pref.getBoolean(IOT_REGISTERED + uuid, false)

        /**
         * With no stored value, the current time is returned, so an account that was never saved
         * reads as if it had just been saved.
         */
        fun getAccountSaveTime(): Long = pref.getLong(IOT_ACCOUNT_SAVE_TIME, System.currentTimeMillis())

        fun getRegisteredDevice(uuid: String): String = pref.getString(IOT_REGISTERED_DEVICE + uuid, "")!!

        fun getPhoneUuid(): String {
            return pref.getString(IOT_PHONE_UUID, "")!!
        }

        fun setPhoneUuid(uuid: String) {
            val editor = pref.edit()
            editor.putString(IOT_PHONE_UUID, uuid)
            editor.apply()
        }

        /**
         * Only ever writes true here; clearAll is the only shown way to reset it.
         */
        fun setProjectInfoSaved() {
            val editor = pref.edit()
            editor.putBoolean(IOT_PROJECT_INFO, true)
            editor.apply()
        }

        fun setApiServer(apiServer: String) {
            val editor = pref.edit()
            editor.putString(IOT_API_SERVER, apiServer)
            editor.apply()
        }

        fun setClientId(clientId: String) {
            val editor = pref.edit()
            editor.putString(IOT_CLIENT_ID, clientId)
            editor.apply()
        }

        fun hasProjectInfo(): Boolean {
            return pref.getBoolean(IOT_PROJECT_INFO, false)
        }

        fun getApiServer(): String {
            return pref.getString(IOT_API_SERVER, "")!!
        }

        fun getClientId(): String {
            return pref.getString(IOT_CLIENT_ID, "")!!
        }
    }
}
