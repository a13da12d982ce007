/*
 * Lists call log entries to delete, each paired with its device uid.
 */
package com.velsanor.cloud.requestmodel

class DeleteCallLogsUpload {
    var contactLogList: List<ContactLogListBean>? = null

    class ContactLogListBean {

        var contactLogId: String? = null
        var deviceUid: String? = null
    }
}
