/*
 * Holds a code, a message and a paged result whose entries are grouped by a contactDate string.
 * Each group lists ContactLogListBean records, and each record may carry ContactFieldsBean items.
 * ContactLogListBean is nested directly in the outer class, not inside ResultListBean.
 */
package com.velsanor.cloud.callbackmodel

class CallLogListCallBack {
    var code: String? = null
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean {
        var clientId: String? = null
        var deviceUid: String? = null
        var memberUid: String? = null
        /**
         * Paging counters default to zero, so an absent count reads as 0 rather than null.
         */
        var pageNo = 0
        var pageSize = 0
        var totalRows = 0
        var totalPage = 0
        var start = 0
        var timeZone: String? = null
        var resultList: List<ResultListBean>? = null

        class ResultListBean {
            var contactDate: String? = null
            var contactLogList: List<ContactLogListBean>? = null
        }
    }

    class ContactLogListBean {
        var contactLogId: String? = null
        var displayName: String? = null
        var logTypeId = 0
        var contactDuration = 0
        var contactId: String? = null
        var contactOrderId: String? = null
        var fieldValue: String? = null
        var deviceUid: String? = null
        var isDel = 0
        var isBlock: Int = 0
        var updateTimestamp: Long = 0
        var contactFields: List<ContactFieldsBean>? = null
    }
}
