package com.velsanor.contacts

import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone

object PhoneQuery {

    /** Additional URI parameters to apply when querying the provider. */
    val contentUri = Phone.CONTENT_URI
        .buildUpon()
        .appendQueryParameter(
            ContactsContract.DIRECTORY_PARAM_KEY,
            ContactsContract.Directory.DEFAULT.toString()
        )
        // If "true", the query only returns the first instance of rows that repeat the same values.
        .appendQueryParameter(
            ContactsContract.REMOVE_DUPLICATE_ENTRIES,
            "true"
        )
        .build()

    /** The query projection to use.  */
    val projection = arrayOf(
        Phone._ID,
        Phone.TYPE,
        Phone.LABEL,
        Phone.NUMBER,
        Phone.CONTACT_ID,
        Phone.DISPLAY_NAME
    )

    /**
     * These indexes must match the order of entries in projection.
     */
    val idIndex = 0
    var typeIndex = 1
    var labelIndex = 2
    var numberIndex = 3
    var contactIdIndex = 4
    var nameIndex = 5

    /**
     * Takes one argument, a last-updated timestamp. combinedSelection also excludes rows whose
     * lookup key is 1000 characters or longer.
     */
    var updatedSelection = Phone.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?"
    var lookupSelection = "length(" + Phone.LOOKUP_KEY + ") < 1000"
    var combinedSelection = "$updatedSelection AND $lookupSelection"


}
