/*
 * Holds one contact phone record, built either from the primary constructor's defaults or from the
 * current row of a database cursor. The secondary constructor reads each column by name, matching
 * the eleven names listed in projectionColumns. It also decodes the JSON text in the fields column
 * into a list of field beans.
 */
package com.velsanor.contacts

import android.database.Cursor
import com.google.gson.reflect.TypeToken
import com.velsanor.cloud.callbackmodel.ContactFieldsBean
import com.velsanor.cloud.utils.GsonUtil

data class ContactNumber(
    var id: Long = 0,
    var dataId: Long = 0,
    var displayName: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var phoneNumber: String = "",
    var contactId: String = "",
    var isDeleted: Int = 0,
    var isBlock: Int = 0,
    var pinyin: String? = null,
    var fields: MutableList<ContactFieldsBean>? = null
) {

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor to a row
     * first; a null or closed cursor leaves every property at its default.
     */
    constructor(cursor: Cursor?) : this() {
        if (cursor != null && !cursor.isClosed) {
            id = cursor.getLong(cursor.getColumnIndex("id"))
            dataId = cursor.getLong(cursor.getColumnIndex("data_id"))
            displayName = cursor.getString(cursor.getColumnIndex("display_name"))
            firstName = cursor.getString(cursor.getColumnIndex("first_name"))
            lastName = cursor.getString(cursor.getColumnIndex("last_name"))
            phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"))
            contactId = cursor.getString(cursor.getColumnIndex("contact_id"))
            isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted"))
            isBlock = cursor.getInt(cursor.getColumnIndex("is_block"))
            pinyin = cursor.getString(cursor.getColumnIndex("pinyin"))
            // The anonymous TypeToken subclass keeps the generic List element type at runtime, so
            // Gson can build ContactFieldsBean items.
            fields = GsonUtil.parseJsonToList(cursor.getString(cursor.getColumnIndex("fields")), object : TypeToken<List<ContactFieldsBean>>() {}.type)
        }
    }

    companion object {
        /**
         * Untrimmed raw string whose comma-separated names match the eleven columns the cursor
         * constructor reads; adding a property means updating both places.
         */
        val projectionColumns: String =
            """
                        id,
                        data_id,
                        display_name,
                        first_name,
                        last_name,
                        phone_number,
                        contact_id,
                        is_deleted,
                        is_block,
                        pinyin,
                        fields
                        """
    }
}
