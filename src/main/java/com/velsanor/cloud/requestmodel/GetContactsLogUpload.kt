/*
 * Serializable query fields for fetching contact logs; the update timestamp is held as text, not
 * as a number.
 */
package com.velsanor.cloud.requestmodel

import java.io.Serializable

class GetContactsLogUpload : Serializable {
    var deviceUid: String? = null
    var memberUid: String? = null
    var logTypeId: String? = null
    var lastUpdateTimestamp: String? = null
    var timeZone: String? = null
}
