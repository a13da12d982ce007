/*
 * Serializable contact record whose text fields, including updateTimestamp, default to empty
 * strings; only contactFields may be null.
 */
package com.velsanor.cloud.callbackmodel

import java.io.Serializable

class CloudContactItem : Serializable {
    var contactId: String = ""
    var contactFirstName: String = ""
    var contactLastName: String = ""
    var displayName: String = ""
    var updateTimestamp: String = ""
    var isBlock: Int = 0
    var contactFields: MutableList<ContactFieldsBean>? = null
}
