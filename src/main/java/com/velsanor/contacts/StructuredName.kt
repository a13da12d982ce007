/*
 * Holds the name parts of one contact and fills them from the first structured-name data row that
 * the contacts provider returns for that contact id. It also builds display strings from the
 * given, middle and family names, cutting them to fixed lengths.
 */
package com.velsanor.contacts

import android.database.Cursor
import android.provider.ContactsContract
import android.text.TextUtils
import com.velsanor.MainApplication

/**
 * Simple helper class for handling the parsing of StructuredName.
 */
class StructuredName {
    /**
     * These stay null until fromContactId fills them. A found row replaces null columns with "",
     * so after a match every field is non-null.
     */
    var displayName: String? = null
    var givenName: String? = null
    var familyName: String? = null
    var prefix: String? = null
    var middleName: String? = null
    var suffix: String? = null

    // The given name followed by the middle name, if there is one.
    val givenAndMiddleName: String
        get() {
            // A space goes in front of the middle name only when it is non-empty. Given "Ann" and
            // middle "Lee" give "Ann Lee"; a null given name counts as "".
            val middle = if (TextUtils.isEmpty(middleName)) "" else " $middleName"
            return (givenName ?: "") + middle
        }

    val truncatedGivenAndMiddleName: String
        get() {
            var ret = givenAndMiddleName
            // Keeps only the first 24 characters. A 30-character given and middle name comes back
            // as its first 24.
            if (ret.length > 24) {
                ret = ret.substring(0, 24)
            }
            return ret
        }

    /**
     * Family name cut so that it fits after the given and middle name within 23 characters.
     **/
    val truncatedFamilyName: String
        get() {
            val maxLen = 23
            val givenAndMiddle = givenAndMiddleName
            // Given and middle "Ann Lee" (7 characters) leaves 16, so the family name
            // "Montgomery-Whitfield" (20) becomes "Montgomery-Whitf". A given and middle name of
            // 23 or more characters gives "".
            return if (givenAndMiddle.length >= maxLen) {
                ""
            } else {
                val remaining = maxLen - givenAndMiddle.length
                val family = familyName ?: ""
                family.substring(0, Math.min(family.length, remaining))
            }
        }

    companion object {

        fun fromContactId(contactId: String): StructuredName {
            val name = StructuredName()
            // The arguments bind in order to the contact_id and mimetype placeholders, so only
            // structured-name rows of this contact match.
            val selectionArgs = arrayOf(contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            var cursor: Cursor? = null
            try {
                cursor = MainApplication.me.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        "contact_id = ? AND mimetype = ?",
                        selectionArgs,
                        null)
                // Only the first matching row is read. With no match, or a null cursor, every
                // field stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    // In ContactsContract the structured-name kind stores display name, given,
                    // family, prefix, middle and suffix in DATA1 through DATA6 in that order.
                    name.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) ?: ""
                    name.givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2)) ?: ""
                    name.familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)) ?: ""
                    name.prefix = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4)) ?: ""
                    name.middleName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5)) ?: ""
                    name.suffix = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA6)) ?: ""
                }
            } catch (e: Exception) { // Intentionally left blank, failing is ok here.
            } finally {
                // Closing in finally releases the cursor even when the query or a read throws and
                // the exception is swallowed.
                cursor?.close()
            }
            return name
        }
    }
}
