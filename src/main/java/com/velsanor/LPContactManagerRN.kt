package com.velsanor

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.callbackmodel.GeneralCallBack
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.contacts.ContactsDataBaseHelper
import com.velsanor.manager.CallLogManager
import com.velsanor.manager.ConstantsManager
import com.velsanor.manager.ContactManager
import com.velsanor.manager.DeviceMQTTManager
import com.velsanor.mqtt.NotProguard
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Phone contacts (local database with pinyin, cloud block state) and the cloud call logs and block
 * list, for JS. Codes: 0 success, 1 failure.
 */
@NotProguard
class LPContactManagerRN(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Runs before any React method, so ContactManager has its request manager and database by
     * then.
     */
    init {
        // The contacts database opens from this context.
        DeviceMQTTManager.initReactContext(reactContext)
        ContactManager.init(IotRequestManager.getInstance(), ContactsDataBaseHelper.getInstance())
    }

    override fun getName(): String = "LPContactManagerRN"

    /**
     * Read by JS once, when the module is loaded.
     */
    override fun getConstants(): Map<String, Any>? = ConstantsManager.getNetworkingContactConstants()

    /** Reloads the phone's contacts (with their cloud block state) into the database; answers them grouped by letter. */
    @ReactMethod
    fun LPGetContacts(callback: Callback) {
        // Runs off the bridge thread, since the contact reload and cloud query can take long.
        GlobalScope.launch {
            val contacts = ContactManager.getContactsWithBlock()
            ContactsDataBaseHelper.getInstance().run {
                // Cleared before the insert: a search that runs in between sees no contacts.
                clearContacts()
                insertContacts(contacts)
            }
            // React Native callbacks may be invoked only once, so there is a single reply per
            // call.
            callback(ContactManager.localContacts2RNContacts(contacts))
        }
    }

    /** Digits search the numbers; other text the names and their pinyin. */
    @ReactMethod
    fun LPSearchContacts(input: String, callback: Callback) {
        // Runs on the calling thread against the database, so it finds nothing before the first
        // LPGetContacts has filled it.
        callback(ContactManager.localSearchContact2RNContacts(ContactsDataBaseHelper.getInstance().searchContacts(input)))
    }

    @ReactMethod
    fun LPDeleteContacts(contacts: ReadableArray, callback: Callback) {
        // ContactManager answers through the callback itself.
        ContactManager.deleteContact(contacts, callback)
    }

    /** contact: contactId and isBlock. */
    @ReactMethod
    fun LPUpdateContact(contact: ReadableMap, callback: Callback) {
        ContactManager.updateContact(contact, callback)
    }

    /** Deletes the whole cloud phone book. */
    @ReactMethod
    fun LPEmptyCloudContacts(callback: Callback) {
        GlobalScope.launch {
            // A reply that does not parse counts as a failure, like any code other than "0".
            val reply = GsonUtil.fromJson(ContactManager.iotEmptyContacts(), GeneralCallBack::class.java)
            callback(if (reply?.code == "0") 0 else 1)
        }
    }

    @ReactMethod
    fun LPGetBlockList(callback: Callback) {
        // Each CallLogManager method here answers through the callback itself.
        CallLogManager.instance.getBlockList(callback)
    }

    @ReactMethod
    fun LPAddBlockCall(numbers: ReadableArray, callback: Callback) {
        CallLogManager.instance.addBlockCall(numbers, callback)
    }

    @ReactMethod
    fun LPDeleteBlockCall(numbers: ReadableArray, callback: Callback) {
        CallLogManager.instance.deleteBlockCall(numbers, callback)
    }

    /** type: the cloud's log type id. Logs of the contact device, grouped by date. */
    @ReactMethod
    fun LPGetCallLogs(type: String, callback: Callback) {
        CallLogManager.instance.loadAllCallLog(type, callback)
    }

    /** logs: contactLogId and deviceUid of each. */
    @ReactMethod
    fun LPDeleteCallLogs(logs: ReadableArray, callback: Callback) {
        CallLogManager.instance.deleteCallLog(logs, callback)
    }
}
