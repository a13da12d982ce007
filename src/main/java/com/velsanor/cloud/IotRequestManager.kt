/*
 * Sends JSON POST requests to a cloud API for device registration, update, listing and deletion,
 * contact and call-log management, block lists and member reset. It also looks up project info,
 * which decides the API server and client id that later calls use. A single shared instance keeps
 * that server and client id in companion fields. They are filled from IOTLocalPreference on the
 * first getInstance and replaced when a project-info response arrives. Most calls build a body,
 * append a path to getApiServer() and go through postRequestWithToken, which reuses a cached
 * access token or fetches a new one before posting asynchronously with OkHttpUtils.
 */
package com.velsanor.cloud

import android.text.TextUtils
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.Listener
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.velsanor.MainApplication
import com.velsanor.cloud.callbackmodel.GetPDADeviceInfoCallBack
import com.velsanor.cloud.callbackmodel.GetProjectInfo
import com.velsanor.cloud.listener.CommonListener
import com.velsanor.cloud.requestmodel.AddDeviceUploadModel
import com.velsanor.cloud.requestmodel.AddDeviceUploadModel.ChildDevicesBean
import com.velsanor.cloud.requestmodel.ContactBlackList
import com.velsanor.cloud.requestmodel.ContactBlackList.ContactBlackListBean
import com.velsanor.cloud.requestmodel.DeleteCallLogsUpload
import com.velsanor.cloud.requestmodel.DeleteContactsUploadModel
import com.velsanor.cloud.requestmodel.DeleteContactsUploadModel.ContactInfosBean
import com.velsanor.cloud.requestmodel.GetBlackListUpload
import com.velsanor.cloud.requestmodel.GetContactsLogUpload
import com.velsanor.cloud.requestmodel.GetContactsUpload
import com.velsanor.cloud.requestmodel.GetDeviceListParam
import com.velsanor.cloud.requestmodel.UpdateDeviceUpload
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.lwa.LWAServiceManager
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.HttpRequestUtils.Param
import com.velsanor.utils.okhttp.OkHttpResponseItem
import com.velsanor.utils.okhttp.OkHttpUtils
import java.util.ArrayList
import java.util.TimeZone

/**
 * The constructor is private, so instances come only from getInstance.
 */
class IotRequestManager private constructor() {
    companion object {
        /**
         * Because the instance, client id and server live in the companion, all callers share one
         * configuration; the two project-info callbacks overwrite clientId and apiServer through
         * setConnectionConfig.
         */
        private var iotRequestManager: IotRequestManager? = null
        private var clientId: String? = null
        private var apiServer: String? = null

        /**
         * Synchronized so two threads cannot both see null and create two instances; the first
         * creation passes nulls to setConnectionConfig, which makes it load clientId and apiServer
         * from IOTLocalPreference.
         */
        @Synchronized
        fun getInstance(): IotRequestManager {
            if (iotRequestManager == null) {
                iotRequestManager = IotRequestManager()
                iotRequestManager!!.setConnectionConfig(null, null, null)
            }
            return iotRequestManager as IotRequestManager
        }

        /**
         * testServerUrl is also the fallback apiServer when a first-install project-info response
         * carries no server.
         */
        val testServerUrl = "https://cloudtest.acme-iot.example"
        val serverUrl = "https://cloud.acme-iot.example"
        val registerPath = "/device/register"
        val updatePath = "/device/update"
        val listPath = "/device/list"
        val deletePath = "/device/delete"

        // PDA Contacts
        val contactAddPath = "/phonebook/contactInfo/add"
        val contactUpdatePath = "/phonebook/contactInfo/update"
        val contactRemovePath = "/phonebook/contactInfo/remove"
        val contactListPath = "/phonebook/contactInfo/list"
        val deletePhoneBookPath = "/phonebook/contactInfo/deletePhoneBook"

        // PDA phonebooklog
        val contactLogRemovePath = "/phonebook/contactLog/remove"
        val contactLogListPath = "/phonebook/contactLog/listWithFields"

        //  black
        val contactLogAddBlackPath = "/phonebook/contactLog/addBlack"
        val contactLogDeleteBlackPath = "/phonebook/contactLog/deleteBlack"
        val blackListPath = "/phonebook/contactLog/blackList"

        // member
        val resetMemberPath = "/member/resetMember"

        /**
         * Fallback client id used by fetchProjectInfo when its response has no clientId.
         */
        private val projectToken = "<CLIENT_ID>"
    }

    /**
     * Posts cloudJsonBody to url with Content-Type, clientId and Authorization headers and reports
     * through callback. When the cached token is stale, the post waits until the profile request
     * answers, and a failure there reaches callback.onError instead.
     */
    private fun postRequestWithToken(
        url: String,
        callback: HttpRequestUtils.ResultCallback<*>,
        cloudJsonBody: String
    ) {
        val params = ArrayList<Param>()
        params.add(Param("Content-Type", "application/json"))
        params.add(Param("clientId", getClientId()))
        // token expired 60min
        if ((System.currentTimeMillis() - IOTLocalPreference.getAccountSaveTime()) / (60 * 1000) < 60 &&
            IOTLocalPreference.getAccessToken().isNotEmpty()
        ) {
            params.add(Param("Authorization", IOTLocalPreference.getAccessToken()))
            OkHttpUtils.getInstance().postStringAsync(
                url,
                callback,
                params,
                cloudJsonBody,
            )
        } else {
            // params is captured by this listener and the Authorization header is added only when
            // a token arrives, so the request carries the two headers above plus the new token.
            LWAServiceManager.getInstance(MainApplication.instance)
                .requestProfile(object : Listener<AuthorizeResult, AuthError> {

                    override fun onSuccess(result: AuthorizeResult?) {
                        LogsUtil.logDebug("IOT_SERVICE", "postRequest getToken  onSuccess")
                        if (result != null) {
                            val token = result.accessToken
                            if (token != null) {
                                // The token is stored even when empty. It is posted only when
                                // non-empty. A null result, a null token or an empty token means
                                // no request is sent and callback gets an error.
                                IOTLocalPreference.setAccessToken(token)
                                if (token.isNotEmpty()) {
                                    params.add(
                                        Param(
                                            "Authorization",
                                            IOTLocalPreference.getAccessToken()
                                        )
                                    )
                                    OkHttpUtils.getInstance().postStringAsync(
                                        url,
                                        callback,
                                        params,
                                        cloudJsonBody
                                    )
                                    return
                                }
                            }
                        }
                        callback.onError(Exception("no access token"))
                    }

                    // An auth error is logged and handed to the caller's callback.
                    override fun onError(authError: AuthError) {
                        LogsUtil.logWarn(
                            "IOT_SERVICE",
                            "postRequest getToken  onError: $authError"
                        )
                        callback.onError(authError)
                    }
                })
        }
    }

    /**
     * Prefers the field set by setConnectionConfig and falls back to the stored value when it is
     * null.
     */
    fun getApiServer(): String {
        return if (apiServer != null) {
            apiServer!!
        } else {
            IOTLocalPreference.getApiServer()
        }
    }

    /**
     * Requests one page of the block list; includeDel is always sent as 0.
     */
    fun fetchBlackList(
        pageNo: Int,
        pageSize: Int,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        postRequestWithToken(
            getApiServer() + blackListPath,
            callback,
            GsonUtil.toJson(GetBlackListUpload().apply {
                this.pageNo = pageNo
                this.pageSize = pageSize
                includeDel = 0
            })
        )
    }

    /**
     * refresh is sent as the numeric flag isBlock: true gives 1, false gives 0.
     */
    fun fetchContacts(
        pageNo: Int, pageSize: Int,
        refresh: Boolean,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        postRequestWithToken(
            getApiServer() + contactListPath,
            callback,
            GsonUtil.toJson(GetContactsUpload().apply {
                this.pageNo = pageNo
                this.pageSize = pageSize
                isBlock = if (refresh) 1 else 0
            })
        )
    }

    /**
     * The upload model is serialized as given, with no checks here.
     */
    fun deleteCallLogs(
        deleteCallLogsUpload: DeleteCallLogsUpload,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        postRequestWithToken(
            getApiServer() + contactLogRemovePath,
            callback,
            GsonUtil.toJson(deleteCallLogsUpload)
        )

    }

    /**
     * Unlike the other calls, this reads the apiServer field directly instead of getApiServer(),
     * and always sends the constant group name with hasConnectStatus "1".
     */
    fun fetchDeviceList(callback: HttpRequestUtils.ResultCallback<*>) {
        val url = apiServer!! + listPath
        val param = GetDeviceListParam()
        param.deviceGroupName = Constants.DEVICE_GROUP_NAME
        param.hasConnectStatus = "1"
        postRequestWithToken(
            url, callback,
            GsonUtil.toJson(param)
        )
    }


    /**
     * 第一次安装的时候，通过这个接口，获取路由的信息
     */
    fun fetchProjectInfo(env: String) {
        LogsUtil.logDebug("IOT_SERVICE", "第一次安装 iotGetProjectInfo env: $env")
        // The body is assembled by string interpolation, then every whitespace character is
        // stripped, including any inside env: "test env" would be sent as "testenv".
        val typeJson =
            "{\"projectName\":\"axm\",\"environment\":\"$env\"}"
        val request = typeJson.replace(Regex("\\s"), "")
        val params = ArrayList<Param>()
        params.add(Param("Content-Type", "application/json"))
        // Only Content-Type is sent, with no clientId or token, and failures are only logged, so
        // the caller is never told whether routing info arrived.
        OkHttpUtils.getInstance().postStringAsync("https://cloud-redirect.acme-iot.example/projectInfo",
                params, request, object : HttpRequestUtils.ResultCallback<Any?>() {
                    override fun onError(e: Exception?) {
                        LogsUtil.logWarn(
                            "IOT_SERVICE",
                            "iotGetProjectInfo onFailure: ${e?.message}"
                        )

                    }

                    override fun onSuccess(response: Any?) {
                        // A null response is routed to onError, which here only logs.
                        if (response == null) {
                            onError(Exception("response is null"))
                            return
                        }
                        val body = (response as OkHttpResponseItem).bodyText
                        LogsUtil.logDebug(
                            "IOT_SERVICE",
                            "iotGetProjectInfo response json $body"
                        )
                        val apiServerClientId =
                            GsonUtil.fromJson(body, GetProjectInfo::class.java).result
                        // When result is missing, nothing is changed or saved. A missing apiServer
                        // falls back to testServerUrl and a missing clientId to projectToken. Both
                        // values go to the live companion fields and to IOTLocalPreference, and
                        // the project info is marked saved.
                        if (apiServerClientId != null) {
                            var tempApiServer = apiServerClientId.apiServer
                            if (tempApiServer == null) {
                                tempApiServer = testServerUrl
                            }
                            var tempClientId = apiServerClientId.clientId
                            if (tempClientId == null) {
                                tempClientId = projectToken
                            }
                            // setConnectionConfig runs before the preferences are written, so an
                            // empty value in the response makes it load the previously stored
                            // value into the live field.
                            iotRequestManager?.setConnectionConfig(tempClientId, tempApiServer, null)
                            IOTLocalPreference.setApiServer(tempApiServer)
                            IOTLocalPreference.setClientId(tempClientId)
                            IOTLocalPreference.setProjectInfoSaved()
                        }
                    }

                })
    }

    /**
     * cloudJsonBody is passed through unchanged; the caller builds the contact JSON.
     */
    fun addContact(
        cloudJsonBody: String,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url = getApiServer() + contactAddPath
        postRequestWithToken(url, callback, cloudJsonBody)
    }


    /**
     * Looks up project info for a signed-in user. listener.onSuccess is called once any response
     * arrives, even when code is not "0" or result is missing. Only transport errors or a null
     * response reach listener.onFail.
     */
    fun fetchProjectInfoByToken(userId: String, env: String, listener: CommonListener) {
        // 之前保存的信息
        val url = if(getApiServer().isNotEmpty()){
            getApiServer()
        }else{
            "https://cloud-redirect.acme-iot.example"
        }+ "/thirdUserProjectInfo"
        // Same string-built body as fetchProjectInfo with thirdUserId added; whitespace inside
        // userId or env is stripped as well.
        val typeJson =
            "{\"thirdUserId\":\"$userId\",\"projectName\":\"axm\",\"environment\":\"$env\"}"
        val request = typeJson.replace(Regex("\\s"), "")
        LogsUtil.logDebug(
            "IOT_SERVICE",
            "每次登录后 iotGetProjectInfoByToken url:$url  request:$request"
        )
        val params = ArrayList<Param>()
        params.add(Param("Content-Type", "application/json"))
        OkHttpUtils.getInstance()
            .postStringAsync(url, params, request, object : HttpRequestUtils.ResultCallback<Any?>() {
                override fun onError(e: Exception) {
                    LogsUtil.logWarn(
                        "IOT_SERVICE",
                        "iotGetProjectInfoByToken onFailure: ${e.message}"
                    )
                    listener.onFail(e)
                }

                override fun onSuccess(response: Any?) {
                    if (response == null) {
                        onError(Exception("response is null"))
                        return
                    }
                    val body = (response as OkHttpResponseItem).bodyText
                    LogsUtil.logDebug(
                        "IOT_SERVICE",
                        "iotGetProjectInfoByToken response json $body"
                    )
                    val project = GsonUtil.fromJson(body, GetProjectInfo::class.java)

                    // Only code "0" with a result updates the configuration. Missing fields here
                    // fall back to the stored server and client id, not to testServerUrl and
                    // projectToken, so an existing setup is kept.
                    if (project.code == "0" && project.result != null) {
                        val projectInfo = project.result ?: return
                        var tempApiServer = projectInfo.apiServer
                        if (tempApiServer == null) {
                            tempApiServer = IOTLocalPreference.getApiServer()
                        }
                        var tempClientId = projectInfo.clientId
                        if (tempClientId == null) {
                            tempClientId = IOTLocalPreference.getClientId()
                        }
                        iotRequestManager?.setConnectionConfig(tempClientId, tempApiServer, null)
                        IOTLocalPreference.setApiServer(tempApiServer)
                        IOTLocalPreference.setClientId(tempClientId)
                        IOTLocalPreference.setProjectInfoSaved()
                    }
                    listener.onSuccess()
                }

            })
    }

    /**
     * Deletion reuses UpdateDeviceUpload with only activationCode and deviceUid set; deviceName
     * keeps the model's default.
     */
    fun deleteDevice(
        deviceUid: String, activationCode: String,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url = getApiServer() + deletePath
        postRequestWithToken(url, callback, GsonUtil.toJson(UpdateDeviceUpload().apply {
            this.activationCode = activationCode
            this.deviceUid = deviceUid
        }))
    }

    /**
     * Null or empty arguments are replaced by the values in IOTLocalPreference, so passing nulls
     * reloads the stored configuration. The fields are companion-level, so a change here applies
     * to every caller.
     */
    fun setConnectionConfig(
        clientId: String?,
        apiServer: String?,
        projectToken: String?,
    ) {
        IotRequestManager.clientId = if (TextUtils.isEmpty(clientId))
            IOTLocalPreference.getClientId()
        else
            clientId

        IotRequestManager.apiServer = if (TextUtils.isEmpty(apiServer)
        )
            IOTLocalPreference.getApiServer()
        else
            apiServer
    }

    fun updateDevice(
        deviceUid: String, activationCode: String, deviceName: String,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url = getApiServer() + updatePath
        postRequestWithToken(url, callback, GsonUtil.toJson(UpdateDeviceUpload().apply {
            this.activationCode = activationCode
            this.deviceUid = deviceUid
            this.deviceName = deviceName
        }))
    }

    /**
     * Each id is wrapped in its own ContactInfosBean in input order; an empty list posts an empty
     * contactInfos list.
     */
    fun removeContacts(
        idGroup: List<String>,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url = getApiServer() + contactRemovePath
        val arrayList = ArrayList<ContactInfosBean>()
        for (i in idGroup.indices) {
            val contactInfosBean = ContactInfosBean()
            contactInfosBean.setContactId(idGroup[i])
            arrayList.add(contactInfosBean)
        }
        val deleteContactsUploadModel = DeleteContactsUploadModel()
        deleteContactsUploadModel.setContactInfos(arrayList)
        postRequestWithToken(url, callback, GsonUtil.toJson(deleteContactsUploadModel))
    }

    /**
     * useV2Path appends "/v2" to the register path. Null entries in childDevices are dropped, and
     * a null list stays null.
     */
    fun registerDevice(
        useV2Path: Boolean,
        deviceName: String, deviceGroupName: String,
        deviceUid: String, activationCode: String,
        macAddress: String,
        deviceTypeId: String, deviceVersion: String,
        getPDADeviceInfoCallBack: GetPDADeviceInfoCallBack?,
        childDevices: List<ChildDevicesBean?>?,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url =
            getApiServer() + registerPath + if (useV2Path) "/v2" else ""
        postRequestWithToken(url, callback, GsonUtil.toJson(AddDeviceUploadModel().apply {
            this.activationCode = activationCode
            this.childDevices = childDevices?.filterNotNull()
            deviceEndpoint = getPDADeviceInfoCallBack
            this.deviceGroupName = deviceGroupName
            this.deviceName = deviceName
            this.deviceTypeId = deviceTypeId
            this.macAddress = macAddress
            this.deviceUid = deviceUid
            this.deviceVersion = deviceVersion
        }))
    }

    /**
     * Same fallback as getApiServer: the field when non-null, otherwise the stored client id. It
     * is read on every postRequestWithToken call for the clientId header.
     */
    fun getClientId(): String {
        return if (clientId != null) {
            clientId!!
        } else {
            IOTLocalPreference.getClientId()
        }
    }

    /**
     * Posts an empty string as the body, so only the path and headers identify the call.
     */
    fun deletePhoneBook(
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url = getApiServer() + deletePhoneBookPath
        postRequestWithToken(url, callback, "")
    }

    fun updateContact(
        cloudJsonBody: String,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val url = getApiServer() + contactUpdatePath
        postRequestWithToken(url, callback, cloudJsonBody)
    }

    /**
     * An empty deviceUid is left unset in the body instead of being sent as an empty string.
     */
    fun fetchContactLogs(
        deviceUid: String,
        type: String,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        val getContactLogsUpload = GetContactsLogUpload()
        if (!TextUtils.isEmpty(deviceUid)) {
            getContactLogsUpload.deviceUid = deviceUid
        }
        getContactLogsUpload.logTypeId = type
        val timeZone = TimeZone.getDefault()
        // rawOffset is the zone's standard offset in milliseconds, without daylight saving.
        // Integer division keeps whole hours truncated toward zero, so UTC+5:30 sends "5" and
        // UTC-3:30 sends "-3".
        getContactLogsUpload.timeZone = (timeZone.rawOffset / (60 * 60 * 1000)).toString()
        val url = getApiServer() + contactLogListPath
        val requestBody: String = GsonUtil.toJson(getContactLogsUpload)
        LogsUtil.logDebug("LPRN_CONTACTS_TAG", "iotGetContactsLogs jsonBody $requestBody")
        postRequestWithToken(url, callback, requestBody)
    }

    /**
     * A null list returns without calling callback, so the caller gets no result. An empty list
     * still posts an empty contactBlackList.
     */
    fun addBlackList(contactBlackIds: List<String>?, callback: HttpRequestUtils.ResultCallback<*>) {
        if (contactBlackIds == null) return
        val url = getApiServer() + contactLogAddBlackPath
        val contactBlackListBeans = ArrayList<ContactBlackListBean>()
        for (contactBlackId in contactBlackIds) {
            val contactBlackListBean = ContactBlackListBean()
            contactBlackListBean.contactBlackId = contactBlackId
            contactBlackListBeans.add(contactBlackListBean)
        }
        val contactBlackListBody = ContactBlackList()
        contactBlackListBody.contactBlackList = contactBlackListBeans
        postRequestWithToken(url, callback, GsonUtil.toJson(contactBlackListBody))
    }

    /**
     * Like deletePhoneBook, this posts an empty body to its own path.
     */
    fun resetMember(callback: HttpRequestUtils.ResultCallback<*>) {
        val url = getApiServer() + resetMemberPath
        postRequestWithToken(url, callback, "")
    }

    /**
     * Same body shape as addBlackList with a different path; a null list likewise returns without
     * calling callback.
     */
    fun removeBlackList(
        contactBlackIds: List<String>?,
        callback: HttpRequestUtils.ResultCallback<*>
    ) {
        if (contactBlackIds == null) return
        val url = getApiServer() + contactLogDeleteBlackPath
        val blackListBeans = ArrayList<ContactBlackListBean>()
        for (contactBlackId in contactBlackIds) {
            val blackListBean = ContactBlackListBean()
            blackListBean.contactBlackId = contactBlackId
            blackListBeans.add(blackListBean)
        }
        val blackListBody = ContactBlackList()
        blackListBody.contactBlackList = blackListBeans
        postRequestWithToken(url, callback, GsonUtil.toJson(blackListBody))
    }
}
