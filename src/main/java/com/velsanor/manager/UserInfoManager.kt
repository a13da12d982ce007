/*
 * Deletes the user's account and local data. deleteUserInfo runs two suspend wrappers at once on
 * GlobalScope. appAlexaLogout clears the authorization state through LWAServiceManager, and
 * iotDeleteAccount asks IotRequestManager to reset the member. Each one turns its listener
 * callback into a result of 0 or 1 through suspendCoroutine. Only the IoT result decides the
 * outcome: on 0 local storage is wiped, MQTT is disconnected and the React callback gets 0;
 * otherwise it gets 1 and nothing local is touched.
 */
package com.velsanor.manager

import android.content.Context
import android.text.TextUtils
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.Listener
import com.velsanor.cloud.utils.GsonUtil
import com.facebook.react.bridge.Callback
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.GeneralCallBack
import com.velsanor.contacts.ContactsDataBaseHelper
import com.velsanor.local.util.LocalPreference
import com.velsanor.lwa.LWAServiceManager
import com.velsanor.mqtt.MqttHelper
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.OkHttpResponseItem
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object UserInfoManager {
     // Resumes with 0 on success, 1 on failure
     suspend fun appAlexaLogout(): Int = suspendCoroutine<Int> {
        val clearAuthorizationListener = object : Listener<Void?, AuthError> {
            override fun onSuccess(result: Void?) {
                LogsUtil.logDebug("LPRN_LWA_TAG", "logoutAccount onSuccess")
                val phoneUuid = IOTLocalPreference.getPhoneUuid()
                // The registered flag is keyed by the phone UUID, so it is reset only when a UUID
                // is stored; a null or empty one goes straight to resuming 0.
                if (!TextUtils.isEmpty(phoneUuid)) {
                    IOTLocalPreference.setRegistered(phoneUuid, false)
                }
                it.resume(0)
            }

            override fun onError(authError: AuthError) {
                LogsUtil.logWarn("LPRN_LWA_TAG", "logoutAccount onError:$authError")
                it.resume(1)
            }
        }
        LWAServiceManager.getInstance(DeviceMQTTManager.reactContext)
            .clearAuthorizationState(
                DeviceMQTTManager.reactContext,
                clearAuthorizationListener)


    }

    // Resumes with 0 on success, 1 on failure
    suspend fun iotDeleteAccount(): Int = suspendCoroutine<Int> { continuation ->
        IotRequestManager.getInstance().resetMember(object:
            HttpRequestUtils.ResultCallback<Any>(){
            override fun onSuccess(response: Any?) {
                response?.let {
                    val responseText = (response as OkHttpResponseItem).bodyText
                    LogsUtil.logDebug("IOT_SERVICE", "删除账号 success:${responseText}")
                    val data = GsonUtil.fromJson(
                        responseText,
                        GeneralCallBack::class.java
                    )
                    // Any code other than the string "0", null included, counts as failure and
                    // goes through onError, which resumes with 1.
                    if ("0" != data.code) {
                        onError(Exception(responseText))
                        // This return is needed because onError has already resumed the
                        // continuation, and a second resume of a suspendCoroutine continuation
                        // throws.
                        return
                    }
                    continuation.resume(0)
                } ?: run{
                    onError(Exception("response == null"))
                }
            }

            override fun onError(e: Exception) {
                LogsUtil.logWarn("IOT_SERVICE", "删除账号 onError:${e.message}")
                continuation.resume(1)
            }
        })
    }
     fun clearLocalPreferences() {
         IOTLocalPreference.clearAll()
         LocalPreference.clearPreferences()
    }

    fun clearUserData(context: Context) {
        // The cache and files directories themselves are passed in, so they are removed along with
        // their contents.
        deleteFileRecursively(context.cacheDir)
        deleteFileRecursively(context.filesDir)
        ContactsDataBaseHelper.getInstance().clearContacts()
        clearLocalPreferences()
    }

    /**
     * Deletes depth first, because File.delete cannot remove a non-empty directory; a null or
     * nonexistent argument does nothing, and a directory whose listFiles returns null is treated
     * as empty.
     */
    fun deleteFileRecursively(file:File?){
        file?.let {
            if(!file.exists()){
                return
            }
            if(file.isFile){
                file.delete()
                return
            }
            if(file.isDirectory){
                val listFiles = file.listFiles()
                if(listFiles==null||listFiles.isEmpty()){
                    file.delete()
                    return
                }
                for(listFile in listFiles){
                    deleteFileRecursively(listFile)
                }
                file.delete()
            }
        }
    }

    fun deleteUserInfo(context: Context,callback:Callback){
        GlobalScope.launch {
            val appLogoutJob = async { appAlexaLogout() }
            // Both jobs start before either is awaited, so the logout and the backend reset run
            // concurrently.
            val iotDeleteJob = async { iotDeleteAccount() }
            val appLogoutResult = appLogoutJob.await()
            val iotDeleteResult= iotDeleteJob.await()
            LogsUtil.logDebug("LogTag","deleteUserInfo appLogoutResult:$appLogoutResult iotDeleteResult:$iotDeleteResult")
            // The logout result is only logged, so appLogoutResult 1 with iotDeleteResult 0 still
            // clears data and reports 0.
            if(iotDeleteResult==0){
                clearUserData(context)
                MqttHelper.disconnect()
                callback(0)
            }else{
                callback(1)
            }
        }
    }
}
