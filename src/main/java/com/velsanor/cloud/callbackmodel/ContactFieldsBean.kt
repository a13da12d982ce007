/*
 * Serializable contact field; fieldType defaults to 3, and the text fields default to empty
 * strings.
 */
package com.velsanor.cloud.callbackmodel

import java.io.Serializable

class ContactFieldsBean : Serializable {
    var fieldType: Int = 3
    var fieldName: String = ""
    var fieldValue: String = ""
}
