/*
 * Holds a code, a message and a paged result of entries, each pairing a contactBlackId with an
 * isDel Int and a Long updateTimestamp.
 */
package com.velsanor.cloud.callbackmodel

class GetBlackListCallBack {
    var code: String? = null
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean {
        var contactBlackId: String? = null
        var lastUpdateTimestamp: Long = 0
        var memberUid: String? = null
        /**
         * pageCount sits beside totalPage and totalRows; every counter and timestamp here defaults
         * to 0.
         */
        var pageCount = 0
        var pageNo = 0
        var pageSize = 0
        var start = 0
        var totalPage = 0
        var totalRows = 0
        var updateTimestamp: Long = 0
        var resultList: List<ResultListBean>? = null

        class ResultListBean {
            var contactBlackId: String? = null
            var isDel = 0
            var memberUid: String? = null
            var updateTimestamp: Long = 0

        }
    }
}
