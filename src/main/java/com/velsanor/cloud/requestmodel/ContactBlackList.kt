/*
 * Wraps a list of blacklist entries, each identified only by its id.
 */
package com.velsanor.cloud.requestmodel

class ContactBlackList {

    var contactBlackList: List<ContactBlackListBean>? = null

    class ContactBlackListBean {
        var contactBlackId: String? = null
    }
}
