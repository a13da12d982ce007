/*
 * Moves contact data between a React Native layer, the local contacts database and a cloud IoT
 * service. init has to run first, because every network and database call goes through the two
 * nullable fields it sets. getContactsWithBlock fetches cloud contact IDs and passes them to the
 * database helper, which returns the merged contact list. localContacts2RNContacts (letter groups)
 * and localSearchContact2RNContacts (one "search" group) reshape that list for RN, and both build
 * each entry with convertContactToMap. updateContact and deleteContact send RN input to the cloud
 * and report 0 for success or 1 for failure through the RN Callback.
 */
package com.velsanor.manager

import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.reflect.TypeToken
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.CloudContactItem
import com.velsanor.cloud.callbackmodel.CloudContactsCallback
import com.velsanor.cloud.callbackmodel.ContactFieldsBean
import com.velsanor.cloud.callbackmodel.GetBlackListCallBack
import com.velsanor.cloud.requestmodel.AddContactUpload
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.contacts.ContactNumber
import com.velsanor.contacts.ContactsDataBaseHelper
import com.velsanor.contacts.PinYinUtils
import com.velsanor.utils.JsonConvert
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.okhttp.HttpRequestUtils
import com.velsanor.utils.okhttp.OkHttpResponseItem
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object ContactManager {

    /**
     * Both fields stay null until init runs; the null-safe calls on them skip the work while they
     * are null.
     */
    private var iotRequestManager: IotRequestManager? = null
    private var contactsDataBaseHelper:ContactsDataBaseHelper? = null
    
    // 索引转字母，超出 a..z 范围时返回 '#'
    private fun indexToLetter(index: Int): Char {
        // localContacts2RNContacts loops over 0..26, so its last pass, index 26, is the only one
        // that gets '#'.
        return if (index in 0..25) 'a' + index else '#'
    }
        
    // 通用的联系人转Map方法
    private fun convertContactToMap(contact: ContactNumber): WritableNativeMap {
        return WritableNativeMap().apply {
            putString("contactId", contact.contactId)
            putInt("isBlock", contact.isBlock)
            // Every contact gets the constant 0 here; ContactNumber itself is not read for this
            // key.
            putInt("isDel", 0)
            putString("contactFirstName", contact.firstName)
            putString("contactLastName", contact.lastName)
            putString("displayName", contact.displayName)
            // The pinyin is computed again from displayName, not taken from contact.pinyin.
            putString("pinyinName", PinYinUtils.toPinyin(contact.displayName))

            // Gson turns the fields into JSON, which is then rebuilt as a WritableArray; when
            // fields is null an empty array is used, so "contactFields" is always present.
            val contactFieldArray: WritableArray = contact.fields?.let { fields ->
                val gsonStr = GsonUtil.toJson(fields)
                JsonConvert.jsonStringToWritableArray(gsonStr)
            } ?: WritableNativeArray()

            putArray("contactFields", contactFieldArray)
        }
    }

    /**
     * Reads the same keys that convertContactToMap writes, except "isDel", which is ignored;
     * "pinyinName" goes into contact.pinyin.
     */
    private fun parseRNContact(rnContactMap: ReadableMap): ContactNumber {
        val contact = ContactNumber()
        contact.contactId = rnContactMap.getString("contactId")
        contact.isBlock = rnContactMap.getInt("isBlock")
        contact.firstName = rnContactMap.getString("contactFirstName")
        contact.lastName = rnContactMap.getString("contactLastName")
        contact.displayName = rnContactMap.getString("displayName")
        contact.pinyin = rnContactMap.getString("pinyinName")

        // The RN array is turned into text and parsed by Gson as a list of ContactFieldsBean.
        contact.fields = GsonUtil.parseJsonToList(rnContactMap.getArray("contactFields").toString(), object : TypeToken<List<ContactFieldsBean>>() {}.type)
        return contact
    }

    /**
     * Always returns a one-element array, [{index:"search", data:[...]}]; for null or empty input,
     * data is an empty array.
     */
    fun localSearchContact2RNContacts(searchData: ArrayList<ContactNumber>?): WritableNativeArray {
        val result = WritableNativeArray() // 顶级数组
        val map = WritableNativeMap()     // 包装Map
        val items = WritableNativeArray() // data数组

        // 设置索引标题
        map.putString("index", "search")

        // 处理有数据的情况
        searchData?.takeIf { it.isNotEmpty() }?.let { nonEmptyList ->
            if(nonEmptyList.size > 1){
                // sortBy sorts the caller's list in place by the pinyin of displayName, so the
                // caller sees the new order too.
                nonEmptyList.sortBy { PinYinUtils.toPinyin(it.displayName) }
            }

            nonEmptyList.forEach { contact ->
                items.pushMap(convertContactToMap(contact))
            }
        }

        // 将联系人数据放入map
        map.putArray("data", items)
        // 将包装map添加到顶级数组
        result.pushMap(map)

        return result
    }
    
    // 按拼音首字母将本地联系人分组
    fun localContacts2RNContacts(contacts: List<ContactNumber>?): WritableNativeArray? {
        // For null input the empty array is returned; every path returns a non-null array even
        // though the return type is nullable.
        val result = WritableNativeArray()
        //将 $localContacts 的数据，转化为 RN 的数据格式
        val resultLocalContacts = contacts?.toMutableList() ?: return result
        
        // 遍历索引
        for (index in 0..26) {
            val letter = indexToLetter(index)
            val currentGroup = mutableListOf<ContactNumber>()
            
            // Each letter pass removes the contacts it matches, so on the '#' pass only contacts
            // whose pinyin does not start with a..z are left, including those with empty pinyin.
            if (letter == '#') {
                // 处理'#'分组
                for (i in resultLocalContacts.indices.reversed()) {
                    // The loop runs backwards so removeAt(i) only shifts entries that have already
                    // been visited.
                    val contact = resultLocalContacts[i]
                    val pinyin = PinYinUtils.toPinyin(contact.displayName)
                    
                    // 检查是否以字母 a..z 开头; other letters, such as accented ones, go to '#'
                    val isLetter = pinyin.firstOrNull()?.let { it in 'a'..'z' } == true
                    if (!isLetter) {
                        currentGroup.add(contact)
                        resultLocalContacts.removeAt(i)
                    }
                }
            } else {
                // 处理字母分组
                for (i in resultLocalContacts.indices.reversed()) {
                    val contact = resultLocalContacts[i]
                    val pinyin = PinYinUtils.toPinyin(contact.displayName)
                    
                    // The first character is compared exactly, so pinyin starting with an
                    // uppercase letter matches no letter pass and ends up in '#'. Example: pinyin
                    // "li" is taken on pass 11, where letter is 'l'.
                    if (pinyin.isNotEmpty() && pinyin[0] == letter) {
                        currentGroup.add(contact)
                        resultLocalContacts.removeAt(i)
                    }
                }
            }

            // Empty groups are skipped, so the result can hold fewer than 27 entries, in the order
            // a..z and then '#'.
            if (currentGroup.size > 0) {

                // The backward scan collects each group in reverse order; sorting by pinyin puts
                // it in order again.
                if(currentGroup.size > 1){
                    //具体排序操作
                    currentGroup.sortBy { PinYinUtils.toPinyin(it.displayName) }
                }

                val contactsArray = WritableNativeArray()
                currentGroup.forEach { contact ->
                    contactsArray.pushMap(convertContactToMap(contact))
                }

                val indexMap = WritableNativeMap()
                indexMap.putString("index", letter.toString())
                indexMap.putArray("data", contactsArray)

                result.pushMap(indexMap)
            }
        }
        
        return result
    }

    //获取 本地+云端的合并联系人
    suspend fun getContactsWithBlock():ArrayList<ContactNumber> {

        LogsUtil.logDebug("LPRN_CONTACTS_TAG", "getContactsWithBlock start...")

        // If the cloud call fails, getCloudContacts returns an empty list, so local contacts are
        // still returned.
        val blockedCloudContacts:ArrayList<String> = getCloudContacts()
        // Returns an empty list when init has not supplied a database helper.
        return contactsDataBaseHelper?.getSystemContacts(blockedCloudContacts) ?: ArrayList()
    }

    /**
     * Collects contactId from each entry and skips entries with no map or no id. The callback gets
     * 0 only when the reply code is "0" and result is non-null.
     */
    fun deleteContact(readableArray: ReadableArray,callback:Callback){
        val contactIds = ArrayList<String>()

        val length = readableArray.size()
        for (i in 0 until length) {
            val map4CloudItem = readableArray.getMap(i)
            map4CloudItem?.getString("contactId")?.let {
                contactIds.add(it)
            }
        }
        iotRequestManager?.removeContacts(contactIds,object:HttpRequestUtils.ResultCallback<Any>(){
            override fun onError(e: Exception) {
                Log.e("LPRN_CONTACTS_TAG", "delete cloud contacts onFailure:${e.message}")
                callback.invoke(1)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) return
                val resultJson = (response as OkHttpResponseItem).bodyText
                val getBlackListCallBack = GsonUtil.fromJson(resultJson, GetBlackListCallBack::class.java)
                // The code is compared as a string; if parsing fails, getBlackListCallBack is null
                // and this branch goes to onError.
                if("0" == getBlackListCallBack?.code){
                    Log.i("LPRN_CONTACTS_TAG", "delete cloud contacts success, code == 0.")
                    if(getBlackListCallBack.result != null){
                        callback.invoke(0)
                    }else{
                        callback.invoke(1)
                    }
                }else{
                    // Sends a non-zero code through onError, so the caller sees 1, the same as for
                    // a network failure.
                    onError(Exception(getBlackListCallBack?.message))
                }
            }
        })
    }

    fun updateContact(map: ReadableMap,callback: Callback){
        val contactId = map.getString("contactId")
        val isBlock = map.getInt("isBlock")

        // The JSON is built as a template with contactId and isBlock put in directly.
        var json = """
            { "contactInfos" : 
                [ 
                    {
                      "contactId": "$contactId",
                      "isBlock": $isBlock
                    } 
                ] 
            }
        """
        // Removes every whitespace character, including any inside contactId; for example, "a b"
        // is sent as "ab".
        json = json.replace("\\s".toRegex(), "")

        LogsUtil.logDebug("LPRN_CONTACTS_TAG", "iotUpdateContacts updateContact: $json")

        iotRequestManager?.updateContact(json,object : HttpRequestUtils.ResultCallback<Any>(){
            override fun onError(e: Exception) {
                LogsUtil.logWarn("LPRN_CONTACTS_TAG", "iotUpdateContacts onFailure:${e.message}")
                callback.invoke(1)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) return
                val resultJson = (response as OkHttpResponseItem).bodyText
                LogsUtil.logDebug("LPRN_CONTACTS_TAG", "iotUpdateContacts success, resultJson: $resultJson")
                val getBlackListCallBack = GsonUtil.fromJson(resultJson, GetBlackListCallBack::class.java)
                if("0" == getBlackListCallBack?.code) {
                    val contact = ContactNumber()
                    contact.contactId = contactId
                    contact.isBlock = isBlock
                    // The local block flag changes only after the cloud reply has code "0", so
                    // local state follows the server.
                    contactsDataBaseHelper?.updateBlocked(contact)
                    callback.invoke(0)
                } else {
                    onError(Exception(getBlackListCallBack?.message))
                }
            }
        })

    }

    /**
     * Must be called before any other method; later calls replace both dependencies.
     */
    fun init(iotRequestManager: IotRequestManager, contactHelper:ContactsDataBaseHelper){
        this.iotRequestManager = iotRequestManager
        contactsDataBaseHelper = contactHelper
    }

    //获取云端的联系人ID列表
    private suspend fun getCloudContacts():ArrayList<String> = suspendCoroutine { continuation ->

        val blockedCloudContacts:ArrayList<String> = ArrayList()

        // Collects IDs from this one request only. Every failure path resumes through onError with
        // the list as it stands, which is empty at that point.
        iotRequestManager?.fetchContacts(1,1000,true,object:HttpRequestUtils.ResultCallback<Any>(){
            override fun onError(e: Exception) {
                LogsUtil.logWarn("LPRN_CONTACTS_TAG", "Getting block contacts onFailure:${e.message}")
                continuation.resume(blockedCloudContacts)
            }

            override fun onSuccess(response: Any?) {
                if (response == null) {
                    // A null response, an unparsable reply and a non-"0" code all go to onError,
                    // so each of these paths resumes the coroutine once.
                    onError(Exception("response is null"))
                    return
                }
                val resultJson = (response as OkHttpResponseItem).bodyText
                val reply = GsonUtil.fromJson(
                    resultJson,
                    CloudContactsCallback::class.java
                )
                if (reply == null) {
                    onError(Exception("result == null"))
                    return
                }
                if ("0" != reply.code) {
                    onError(Exception(reply.message))
                    return
                }
                LogsUtil.logInfo("LPRN_CONTACTS_TAG", "Getting block contacts success : $resultJson")
                // IDs are added in the order the server lists them; a null result or resultList
                // leaves the list empty.
                reply.result?.resultList?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            blockedCloudContacts.add(item.contactId)
                        }
                    }
                }
                continuation.resume(blockedCloudContacts)
            }
        })
    }

    /**
     * Copies each contact field by field into a CloudContactItem and wraps them all in
     * AddContactUpload for Gson. pinyin is not copied, and an empty input gives an empty
     * contactInfos.
     */
    fun contactsToUploadJson(localContacts: List<ContactNumber>): String {
        val addContactUpload = AddContactUpload()
        val contactInfos = ArrayList<CloudContactItem>()

        for (contact in localContacts) {
            val contactItem = CloudContactItem().apply {
                contactId = contact.contactId
                contactFirstName = contact.firstName
                contactLastName = contact.lastName
                displayName = contact.displayName
                contactFields = contact.fields
                isBlock = contact.isBlock
            }
            contactInfos.add(contactItem)
        }

        addContactUpload.contactInfos = contactInfos
        return GsonUtil.toJson(addContactUpload)
    }

    //利用 deletePhoneBook API 删除云端联系人
    suspend fun iotEmptyContacts(): String = suspendCoroutine { continuation ->
        LogsUtil.logDebug("LPRN_CONTACTS_TAG", "iotEmptyContacts start...")
        // Resumes with a fixed failure text on error and with the raw response body on success, so
        // the caller can only tell them apart by the content of the string.
        iotRequestManager?.deletePhoneBook(object:HttpRequestUtils.ResultCallback<Any>(){
            override fun onError(e: Exception) {
                continuation.resume("iotEmptyContacts failed")
            }

            // Unlike the other callbacks, here the response parameter is non-nullable and is cast
            // to OkHttpResponseItem directly.
            override fun onSuccess(response: Any) {
                val resultJson = (response as OkHttpResponseItem).bodyText
                continuation.resume(resultJson)
            }
        })
    }

}
