/*
 * Request body carrying a nullable list of contact items to add.
 */
package com.velsanor.cloud.requestmodel

import com.velsanor.cloud.callbackmodel.CloudContactItem
import java.io.Serializable

class AddContactUpload : Serializable {
    var contactInfos: List<CloudContactItem>? = null
}
