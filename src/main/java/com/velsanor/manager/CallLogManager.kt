/*
 * Connects React Native calls to cloud requests for call logs and a blocked-number list, and turns
 * each server reply into a callback whose first argument is 0 for success and 1 for failure. One
 * shared instance holds an IotRequestManager, and setRequestManager must run before any request.
 * Until then every request method does nothing and never invokes its callback. Each request method
 * copies the JS array into a list, sends it, parses the response body with Gson and treats code
 * "0" as success. Loaded call logs go through handleCallLogList, which rewrites each entry's
 * duration, date and time as display strings.
 */
package com.velsanor.manager

import android.text.TextUtils
import android.text.format.DateFormat
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.velsanor.MainApplication
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.CallLogListCallBack
import com.velsanor.cloud.callbackmodel.GeneralCallBack
import com.velsanor.cloud.callbackmodel.GetBlackListCallBack
import com.velsanor.cloud.callbackmodel.IotDeviceBean
import com.velsanor.cloud.requestmodel.DeleteCallLogsUpload
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.local.util.LocalPreference
import com.velsanor.utils.JsonConvert
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.OkHttpResponseItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CallLogManager private constructor() {

    /**
     * Stays null until setRequestManager is called, and while it is null every safe-call request
     * below is skipped.
     */
    private var requestManager: IotRequestManager? = null

    /**
     * 查询黑名单所有电话号码
     */
    fun getBlockList(callback: Callback) {
        // The callback always receives three arguments, status, array and message, and the array
        // is empty on failure.
        requestManager?.fetchBlackList(1, 1000, object :
            HttpRequestUtils.ResultCallback<Any>() {
            override fun onSuccess(response: Any?) {
                if (response == null) {
                    // Routing a null response through onError gives JS the same failure shape,
                    // status 1 with an empty array and a message.
                    onError(java.lang.Exception("response is null"))
                    return
                }
                val json = (response as OkHttpResponseItem).bodyText
                val reply = GsonUtil.fromJson(json, GetBlackListCallBack::class.java)
                // TextUtils.equals accepts null, so an unparsable body or a missing code also
                // fails, and the raw body becomes the error message.
                if (!TextUtils.equals(reply?.code, "0")) {
                    onError(java.lang.Exception(json))
                    return
                }

                val resultList = reply.result?.resultList
                LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotGetBlockCallList success size:" + resultList?.size)
                // A missing or empty list still counts as success and yields an empty array rather
                // than an error.
                if (resultList == null || resultList.isEmpty()) {
                    val emptyArray = WritableNativeArray()
                    callback.invoke(0, emptyArray, "")
                } else {
                    // Serialising the beans back to JSON is how they become a WritableArray for
                    // the bridge.
                    val array = JsonConvert.jsonStringToWritableArray(GsonUtil.toJson(resultList))
                    callback.invoke(0, array, "")
                }
            }

            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotGetBlockCallList onFailure:" + e.message)
                val emptyArray = WritableNativeArray()
                callback.invoke(1, emptyArray, e.message)
            }
        })
    }

    /**
     *  删除通话记录
     */
    fun deleteCallLog(array: ReadableArray, callback: Callback) {
        // Null map entries are skipped. An empty input array still sends a request, with an empty
        // list.
        val contactLogList = ArrayList<DeleteCallLogsUpload.ContactLogListBean>()
        for (i in 0 until array.size()) {
            val item = array.getMap(i)
            item?.let {
                val bean = DeleteCallLogsUpload.ContactLogListBean()
                bean.contactLogId = item.getString("contactLogId")
                bean.deviceUid = item.getString("deviceUid")
                contactLogList.add(bean)
            }
        }
        val upload = DeleteCallLogsUpload()
        upload.contactLogList = contactLogList
        requestManager?.deleteCallLogs(upload, object : HttpRequestUtils.ResultCallback<Any>() {

            // This callback receives only the status, 0 or 1, with no message, unlike the
            // block-list methods.
            override fun onSuccess(response: Any?) {
                if (response == null) {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotDeleteCallLogs response is null")
                    callback.invoke(1)
                    return
                }
                val json = (response as OkHttpResponseItem).bodyText
                val reply = GsonUtil.fromJson(json, GeneralCallBack::class.java)
                if ("0" == reply?.code) {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotDeleteCallLogs success")
                    callback.invoke(0)
                } else {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotDeleteCallLogs success,but code != 0: $json")
                    callback.invoke(1)
                }
            }

            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotDeleteCallLogs onFailure:" + e.message)
                callback.invoke(1)
            }
        })
    }

    fun setRequestManager(manager: IotRequestManager) {
        this.requestManager = manager
    }

    /**
     * 解析查询回来的通话记录
     */
    fun handleCallLogList(reply: CallLogListCallBack, callback: Callback) {
        // The same empty array is handed back on every failure path, so a failure is always (1,
        // empty array).
        val resultArray = WritableNativeArray()

        if ("0" != reply.code) {
            LogsUtil.logWarn("LPRN_CONTACTS_TAG", "load call log success, but code is not 0. failed:" + reply.message)
            callback.invoke(1, resultArray)
            return
        }

        val resultList = reply.result?.resultList
        LogsUtil.logVerbose("LPRN_CONTACTS_TAG", "load call log result is success, result=" + GsonUtil.toJson(reply.result))
        // A null list fails, but an empty list falls through and succeeds with an empty array.
        if (resultList == null) {
            callback.invoke(1, resultArray)
            return
        }

        // With UTC set, a millisecond count formats as elapsed time. For example, 125 seconds
        // becomes 125000 ms and prints "00:02:05". HH wraps at 24, so 90000 seconds prints
        // "01:00:00".
        val sdfDuration = SimpleDateFormat("HH:mm:ss", Locale.UK)
        sdfDuration.timeZone = TimeZone.getTimeZone("UTC")
        // The device's 12/24-hour setting picks the pattern. In 12-hour mode the result is
        // uppercased later, so 14:05 shows as "02:05 PM".
        val timeFormat = if (DateFormat.is24HourFormat(MainApplication.instance)) "HH:mm" else "hh:mm a"

        // The date and time strings are rendered in the device's default time zone.
        val serverTimeZone = TimeZone.getDefault()
        val sdfLogDate = SimpleDateFormat("yyyy/MM/dd", Locale.UK)
        sdfLogDate.timeZone = serverTimeZone
        val sdfTime = SimpleDateFormat(timeFormat, Locale.UK)
        sdfTime.timeZone = serverTimeZone
        // Collects each group's entry count for the log line at the end, for example "3|0|5|".
        val sb = StringBuilder()
        for (resultListBean in resultList.iterator()) {
            val itemMap = WritableNativeMap()

            val contactArray = WritableNativeArray()

            val contactLogList = resultListBean.contactLogList
            if (contactLogList != null) {
                for (contactLog in contactLogList) {
                    // logMap starts as a copy of every bean field. The puts below overwrite
                    // displayName and contactDuration and add contactDate and contactTime.
                    val logMap = JsonConvert.jsonStringToWritableMap(GsonUtil.toJson(contactLog))
                    // Falls back to fieldValue when the bean has no displayName.
                    val displayName = contactLog.displayName ?: contactLog.fieldValue
                    logMap.putString("displayName", displayName)

                    val duration = sdfDuration.format(contactLog.contactDuration * 1000)
                    logMap.putString("contactDuration", duration)

                    // contactOrderId is read as epoch milliseconds, and a null id falls back to 0,
                    // the epoch itself.
                    val logDate = Date(contactLog.contactOrderId?.toLong() ?: 0L)
                    logMap.putString("contactDate", sdfLogDate.format(logDate))

                    val time = sdfTime.format(logDate)
                    logMap.putString("contactTime", time.uppercase())

                    contactArray.pushMap(logMap)
                }
            }
            // A group whose contactLogList is null still appears, with an empty data array.
            sb.append("${contactArray.size()}|")
            itemMap.putArray("data", contactArray)

            val dateString = resultListBean.contactDate
            // The group's contactDate string is passed through unchanged as the section key.
            itemMap.putString("index", dateString)

            resultArray.pushMap(itemMap)
        }

        LogsUtil.logVerbose("LPRN_CONTACTS_TAG", "resultArray total size:" + resultArray.size() + " -- " + sb)
        callback.invoke(0, resultArray)
    }

    fun loadAllCallLog(type: String, callback: Callback) {
        // If the stored device JSON is missing or does not parse, an empty uid is sent.
        val json = LocalPreference.getContactDevice()
        val device = GsonUtil.fromJson(json, IotDeviceBean::class.java)
        val uid = device?.deviceUid ?: ""

        requestManager?.fetchContactLogs(uid, type, object :
            HttpRequestUtils.ResultCallback<Any>() {
            override fun onSuccess(response: Any?) {
                // A null response, or a body that does not parse, is answered as a failure.
                if (response == null) return onError(Exception("response == null"))
                val json = (response as OkHttpResponseItem).bodyText
                val reply = GsonUtil.fromJson(json, CallLogListCallBack::class.java)
                if (reply != null) {
                    // Parsing and formatting are left to handleCallLogList, which invokes the
                    // callback itself with either success or failure.
                    instance.handleCallLogList(reply, callback)
                } else {
                    onError(Exception("bad response"))
                }

            }

            override fun onError(e: Exception) {
                // Matches the (1, empty array) failure shape that handleCallLogList uses.
                LogsUtil.logWarn("LPRN_CONTACTS_TAG", "load call log result is onFailure:" + e.message)
                val emptyArray = WritableNativeArray()
                callback.invoke(1, emptyArray)
            }
        })
    }

    /**
     * 添加电话号码到黑名单
     */
    fun addBlockCall(array: ReadableArray, callback: Callback) {
        // Null strings are dropped, so the request carries only the non-null numbers, in their
        // original order.
        val number = ArrayList<String>()
        for (i in 0 until array.size()) {
            val item = array.getString(i)
            item?.let { number.add(it) }
        }
        requestManager?.addBlackList(number, object :
            HttpRequestUtils.ResultCallback<Any>() {
            override fun onSuccess(response: Any?) {
                if (response == null) {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotAddBlockCall response is null")
                    // On failure the callback gets the status and a message, and on success it
                    // gets the status alone.
                    callback.invoke(1, "response is null")
                    return
                }
                val json = (response as OkHttpResponseItem).bodyText
                val reply = GsonUtil.fromJson(json, GeneralCallBack::class.java)
                if ("0" == reply?.code) {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotAddBlockCall success")
                    callback.invoke(0)
                } else {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotAddBlockCall success, but code != 0: $json")
                    callback.invoke(1, "code != 0")
                }
            }

            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_CONTACTS_TAG", "iotAddBlockCall onFailure:" + e.message)
                callback.invoke(1, e.message)
            }
        })
    }

    /**
     * 删除黑名单
     */
    fun deleteBlockCall(array: ReadableArray, callback: Callback) {
        // Builds the number list the same way as addBlockCall, skipping nulls.
        val number = ArrayList<String>()
        for (i in 0 until array.size()) {
            val item = array.getString(i)
            item?.let { number.add(it) }
        }
        requestManager?.removeBlackList(number, object :
            HttpRequestUtils.ResultCallback<Any>() {
            override fun onSuccess(response: Any?) {
                if (response == null) {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "unBlockCall response is null")
                    callback.invoke(1, "response is null")
                    return
                }
                val json = (response as OkHttpResponseItem).bodyText
                val reply = GsonUtil.fromJson(json, GeneralCallBack::class.java)
                if ("0" == reply?.code) {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "unBlockCall success")
                    callback.invoke(0)
                } else {
                    LogsUtil.logInfo("LPRN_CONTACTS_TAG", "unBlockCall success, but code != 0: $json")
                    callback.invoke(1, "code != 0")
                }
            }

            override fun onError(e: Exception) {
                LogsUtil.logInfo("LPRN_CONTACTS_TAG", "unBlockCall onFailure:" + e.message)
                callback.invoke(1, e.message)
            }
        })
    }

    companion object {
        /**
         * The instance is created eagerly, and the private constructor means callers outside the
         * class use only this one, which is why its requestManager must be set once for all
         * callers.
         */
        val instance = CallLogManager()
    }
}
