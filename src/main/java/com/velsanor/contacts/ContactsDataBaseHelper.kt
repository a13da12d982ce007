/*
 * Keeps a local SQLite copy of the device's phone contacts in smartdial_table for dialing and
 * search. getSystemContacts reads phone rows from the contacts provider and merges consecutive
 * rows of one contact into a single ContactNumber with up to three number slots. insertContacts
 * writes such a list in one transaction. getAllContacts and searchContacts read rows back through
 * ContactNumber's projection and cursor constructor, and updateBlocked changes the block flag by
 * contact_id. Writes through updateBlocked and insertContacts share one lock, and getInstance
 * hands out one shared helper.
 */
package com.velsanor.contacts

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.text.TextUtils
import com.velsanor.MainApplication
import com.velsanor.cloud.callbackmodel.ContactFieldsBean
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.manager.DeviceMQTTManager
import com.velsanor.utils.log.LogTagUtil
import com.velsanor.utils.log.LogsUtil
import io.reactivex.disposables.CompositeDisposable

/**
 * Opens contacts.db at VERSION through the context held by DeviceMQTTManager.reactContext;
 * onCreate and onUpgrade build the schema.
 */
class ContactsDataBaseHelper : SQLiteOpenHelper(
    DeviceMQTTManager.reactContext,
    DATABASE_NAME,
    null,
    VERSION
) {

    private var disposables: CompositeDisposable?
    private val lock: Any = Any()

    /**
     * Labels of the three number slots: index 0 home, 1 mobile, 2 work. A field's name always
     * comes from its slot index, so a field moved to another slot takes that slot's label, not the
     * provider's original type.
     */
    private val fieldLabels = Array(3) {""}

    init {
        disposables = CompositeDisposable()
        // Labels are the platform's localized Phone type names, resolved once with the application
        // resources.
        fieldLabels[0] = getTypeLabel(Phone.TYPE_HOME)
        fieldLabels[1] = getTypeLabel(Phone.TYPE_MOBILE)
        fieldLabels[2] = getTypeLabel(Phone.TYPE_WORK)
    }

    /**
     * Disposes only the composite created in init; the database is not closed here.
     */
    fun release() {
        disposables?.dispose()
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // SQLiteOpenHelper calls this only when contacts.db does not exist yet; onUpgrade runs the
        // same table setup.
        createTables(db!!)
    }

    fun updateBlocked(contact: ContactNumber) {
        // Shares the lock with insertContacts, so a block change and a bulk insert on this helper
        // never interleave.
        synchronized(lock) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                val updateValues = ContentValues().apply {
                    put("is_block", contact.isBlock)
                }
                val selection = "contact_id = ?"
                val selectionArgs = arrayOf(contact.contactId)
                // Updates every row whose contact_id matches, and zero matches is not an error.
                // With no catch, a failing update propagates after endTransaction rolls it back.
                db.update("smartdial_table", updateValues, selection, selectionArgs)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    fun insertContacts(contacts: ArrayList<ContactNumber>) {
        synchronized(lock) {
            val db = writableDatabase
            db.beginTransaction()
            try {
                // Column order here fixes the bind indexes below; is_deleted and first_letter stay
                // NULL and id comes from AUTOINCREMENT.
                val sql = """
                INSERT INTO smartdial_table (
                  data_id,
                  display_name,
                  first_name,
                  last_name,
                  phone_number,
                  contact_id,
                  is_block,
                  fields,
                  pinyin
                )
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimIndent()
                // One compiled statement is reused for every contact; clearBindings drops the
                // previous row's values before rebinding.
                val statement = db.compileStatement(sql)
                contacts.forEach{
                    statement.clearBindings()
                    statement.bindLong(1, it.dataId)
                    statement.bindString(2, it.displayName)
                    statement.bindString(3, it.firstName)
                    statement.bindString(4, it.lastName)
                    statement.bindString(5, it.phoneNumber)
                    statement.bindString(6, it.contactId)
                    statement.bindLong(7, it.isBlock.toLong())
                    // The slot list is stored as JSON text, which searchContacts matches for
                    // digit-only input.
                    statement.bindString(8, GsonUtil.toJson(it.fields))
                    statement.bindString(9, it.pinyin ?: "")
                    statement.executeInsert()
                }

                db.setTransactionSuccessful()
            } catch (e: Exception){
                e.printStackTrace()
            }finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Maps the three supported Phone types to slots 0 to 2. Every other type, including custom
     * ones, yields 3, which handleFieldType treats as having no preferred slot.
     */
    private fun typeToIndex(type: Int) : Int {
        return when (type) {
            Phone.TYPE_HOME -> 0
            Phone.TYPE_MOBILE -> 1
            Phone.TYPE_WORK -> 2
            else-> 3
        }
    }

    private fun getTypeLabel(type: Int) : String {
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(MainApplication.me.resources, type, null).toString()
    }

    private fun hasFieldType(index: Int, existingFields: List<ContactFieldsBean>) =
        existingFields.any { index == it.fieldType }

    /**
     * Chooses the slot for a new number from the contact's current fields, and may move or drop an
     * existing field to make room; the caller then adds the new field at the returned slot.
     * Example: fields [slot 1] and a new mobile number: slot 1 is taken, so the old field moves to
     * slot 0 with the home label, and 1 is returned.
     */
    private fun handleFieldType(ordinalType: Int, existingFields: MutableList<ContactFieldsBean>): Int {
        val preferredIdx = typeToIndex(ordinalType)
        // Only 3 reaches this branch. Example: slots 0 and 2 used and a custom type gives 1; all
        // three used gives -1.
        if (preferredIdx < 0 || preferredIdx > 2) {
            // custom type - pick the first unused
            for (i in 0..2) {
                if(!hasFieldType(i, existingFields)) {
                    return i
                }
            }
            // all spots are taken
            return -1
        }
        // check if the supposed spot is already taken, in which case we find another or override
        val existing = existingFields.firstOrNull { it.fieldType == preferredIdx }
        existing?.let {
            // Every field in the preferred slot is removed, but only the first one found is
            // re-added, and only if another slot is free.
            existingFields.removeAll{it.fieldType == preferredIdx}
            for (i in 0..2) {
                if (i == preferredIdx) {
                    continue
                }
                if (hasFieldType(i, existingFields)) {
                    continue
                }
                it.fieldType = i
                it.fieldName = fieldLabels[i]
                existingFields.add(it)
                return preferredIdx
            }
        }
        // Also reached when no other slot was free: the old field stays removed, so the new number
        // replaces it. Example: slots 0, 1 and 2 used and a new work number: the old slot 2 field
        // is dropped and 2 is returned.
        return preferredIdx
    }

    /**
     * Builds contacts without touching the database. Returns an empty list without read permission
     * or when nothing is found, and on a mid-read failure returns what was collected so far.
     */
    fun getSystemContacts(blockList: ArrayList<String>): ArrayList<ContactNumber> {
        val systemContacts = ArrayList<ContactNumber>()
        if (!SdkUtils.hasContactsPermission(MainApplication.me)) {
            LogsUtil.logDebug(LogTagUtil.CONTACTS_TAG, "no contacts read permission")
            return systemContacts
        }
        // The Android ID is appended to each provider contact id, so blockList must hold ids in
        // that same combined form.
        val deviceId = Settings.Secure.getString(DeviceMQTTManager.reactContext.contentResolver,
            Settings.Secure.ANDROID_ID)
        // Matches every character that is not a digit, '+', '#' or '*', so spaces, dashes and
        // brackets are stripped.
        var nonDialChars = Regex("[^\\d+#*]")
        var allContactsCursor: Cursor? = null
        try {
            allContactsCursor = MainApplication.me.contentResolver.query(PhoneQuery.contentUri,
                PhoneQuery.projection, null, null, Phone.CONTACT_ID)
            var lastContactId = ""
            var currentContact : ContactNumber? = null

            if (allContactsCursor != null && allContactsCursor.getCount() != 0) {
                LogsUtil.logDebug(LogTagUtil.CONTACTS_TAG, "getSystemContacts allContactsCursor " + allContactsCursor.getCount())
                allContactsCursor.moveToPosition(-1)
                while (allContactsCursor.moveToNext()) {
                    // Checked before each row, so once 2000 contacts exist reading stops and even
                    // further numbers of the 2000th contact are dropped.
                    if (systemContacts.size >= 2000) {
                        break
                    }
                    val contactId = allContactsCursor.getString(PhoneQuery.contactIdIndex)
                    val number = allContactsCursor.getString(PhoneQuery.numberIndex)
                    number?.let {
                        var phoneNumber = nonDialChars.replace(number, "")
                        // Example: a 30-digit number keeps its first 24 characters. A number with
                        // no dialable characters becomes empty and its row is skipped.
                        if(phoneNumber.length > 24) phoneNumber = phoneNumber.substring(0, 24)
                        if (phoneNumber.isNullOrEmpty()) {
                            return@let
                        }
                        // A skipped first row leaves lastContactId unchanged, so the contact's
                        // next usable row starts the contact instead.
                        if (TextUtils.equals(contactId, lastContactId)) {
                            // Works on a copy of the list and assigns it back after adding and
                            // sorting.
                            val fields = currentContact?.fields?.toMutableList() ?: ArrayList()
                            val phonesType = allContactsCursor.getInt(PhoneQuery.typeIndex)
                            val assignedSpot = handleFieldType(phonesType, fields)
                            // A custom type gets -1 when all three slots are used, and that number
                            // is dropped.
                            if(assignedSpot == -1) {
                                // all spots are taken
                                return@let
                            }
                            val field = ContactFieldsBean()
                            field.fieldType = assignedSpot
                            field.fieldName = fieldLabels[assignedSpot]
                            field.fieldValue = phoneNumber
                            fields.add(field)
                            // Keeps fields in slot order: home, mobile, work.
                            if(fields.size > 1) fields.sortBy{it.fieldType}
                            currentContact?.fields = fields
                        } else {
                            // The first usable row fixes the contact's id, dataId and primary
                            // phoneNumber; later rows only add fields.
                            currentContact = ContactNumber()
                            // the system contact id combined with the device id
                            val shortContactId =  "$contactId$deviceId"
                            currentContact!!.contactId = shortContactId
                            currentContact!!.dataId = allContactsCursor.getLong(PhoneQuery.idIndex)
                            currentContact!!.phoneNumber = phoneNumber
                            val structuredName = StructuredName.fromContactId(contactId)
                            currentContact!!.firstName = structuredName.truncatedGivenAndMiddleName
                            currentContact!!.lastName = structuredName.truncatedFamilyName
                            // With no display name the cleaned number is used. The name is cut to
                            // 24 characters, and pinyin is built from the cut name.
                            var sysName = structuredName.displayName ?: phoneNumber
                            if(sysName.length > 24) sysName = sysName.substring(0, 24)
                            currentContact!!.displayName = sysName
                            currentContact!!.pinyin = PinYinUtils.toPinyin(sysName)
                            val isBlocked = blockList.contains(shortContactId)
                            currentContact!!.isBlock = if (isBlocked) 1 else 0

                            val fields = ArrayList<ContactFieldsBean>()
                            val phonesType = allContactsCursor.getInt(PhoneQuery.typeIndex)
                            // With an empty list this never returns -1: a custom type gets slot 0
                            // and a known type gets its own slot.
                            val assignedSpot = handleFieldType(phonesType, fields)
                            val field = ContactFieldsBean()
                            field.fieldType = assignedSpot
                            field.fieldName = fieldLabels[assignedSpot]
                            field.fieldValue = phoneNumber
                            fields.add(field)
                            currentContact!!.fields = fields

                            systemContacts.add(currentContact!!)
                            lastContactId = contactId
                        }
                    }
                }
            } else {
                LogsUtil.logWarn(LogTagUtil.CONTACTS_TAG, "getSystemContacts no contacts found")
            }

        } catch (e: Exception) {
            LogsUtil.logWarn(LogTagUtil.CONTACTS_TAG, "getSystemContacts query  failed e = $e")
        } finally {
            allContactsCursor?.close()
        }
        return systemContacts
    }

    /**
     * Runs without the lock or a transaction and deletes every stored row.
     */
    fun clearContacts() {
        val db = writableDatabase
        val sql = "DELETE FROM smartdial_table"
        db.execSQL(sql)
    }

    /**
     * Returns rows ordered by display_name. A query error is logged and the rows read so far are
     * returned; the result is never null.
     */
    fun getAllContacts(): ArrayList<ContactNumber>? {
        val collection = ArrayList<ContactNumber>()
        val db = readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(
                """
                    SELECT ${ContactNumber.projectionColumns}
                    FROM  smartdial_table
                    ORDER BY display_name
                    """.trimIndent(), null
            )
            cursor?.let {
                while (it.moveToNext()) {
                    val number = ContactNumber(it)
                    collection.add(number)
                }
            }
        } catch (ex: Exception) {
            LogsUtil.logWarn(LogTagUtil.CONTACTS_TAG, " getAllContactsFromDB  smartdial_tablefailed e = ${ex.localizedMessage}")
        } finally {
            cursor?.close()
        }
        return collection
    }

    /**
     * Digit-only input, including an empty string, is looked for inside the JSON fields text. Any
     * other input is lowercased and matched as a substring of display_name or pinyin.
     */
    fun searchContacts(input: String): ArrayList<ContactNumber>? {
        val collection = ArrayList<ContactNumber>()
        val db = writableDatabase
        val isNumber = input.matches("^\\d*$".toRegex())
        val sql =
             if(isNumber)
                """
                SELECT ${ContactNumber.projectionColumns}
                FROM  smartdial_table
                WHERE fields
                LIKE '%' || ? || '%'
                """.trimIndent()  else
                """
                SELECT ${ContactNumber.projectionColumns}
                FROM  smartdial_table
                WHERE display_name LIKE '%' || ? || '%'
                OR pinyin LIKE '%' || ? || '%'
                """.trimIndent()
        // Example: "Li" binds "li" to both placeholders, while "138" binds once against fields.
        val selectionArgs =
            if (isNumber) arrayOf(input) else arrayOf(input.lowercase(), input.lowercase())

        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(sql, selectionArgs)
            cursor?.let { rs ->
                if (rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        val number = ContactNumber(rs)
                        collection.add(number)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged, and the rows collected before the failure are returned.
            LogsUtil.logDebug(
                LogTagUtil.CONTACTS_TAG, " selectContacts smartdial_table failed e = ${e.localizedMessage}"
            )
        } finally {
            cursor?.close()
        }
        return collection
    }

    /**
     * Drops any existing smartdial_table before creating it, so running this on an existing
     * database discards every stored contact.
     */
    private fun createTables(db: SQLiteDatabase) {
        LogsUtil.logDebug(LogTagUtil.CONTACTS_TAG,"setupTables")
        val sqlDrop = "DROP TABLE IF EXISTS smartdial_table"
        db.execSQL(sqlDrop)
        val sqlCreate = """
            CREATE TABLE smartdial_table (
                id  INTEGER PRIMARY KEY AUTOINCREMENT,
                data_id    INTEGER,
                phone_number    TEXT,
                contact_id    TEXT,
                display_name    TEXT,
                first_name    TEXT,
                last_name    TEXT,
                is_deleted    INTEGER,
                is_block    INTEGER,
                pinyin    TEXT,
                first_letter    TEXT,
                fields    TEXT
                )
        """.trimIndent()
        db.execSQL(sqlCreate)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if(db == null) {
            LogsUtil.logWarn(TAG, "onUpgrade oldVersion = $oldVersion, newVersion=$newVersion")
            return
        }
        // Upgrades from any version below 4 rebuild the table and lose stored rows; from version 4
        // on nothing changes.
        if(oldVersion < 4) {
            createTables(db)
        }
    }

    companion object {
        const val DATABASE_NAME = "contacts.db"
        const val VERSION = 4
        private val TAG = ContactsDataBaseHelper::class.java.simpleName
        private var instance : ContactsDataBaseHelper? = null
        /**
         * Creates the helper on the first call and returns the same one afterwards.
         */
        fun getInstance() : ContactsDataBaseHelper {
            if (instance == null) {
                instance = ContactsDataBaseHelper()
            }
            return instance!!
        }
    }
}
