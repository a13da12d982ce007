/*
 * Holds a code, a message and a paged list of CloudContactItem records.
 */
package com.velsanor.cloud.callbackmodel

import java.io.Serializable

/**
 * Serializable with its ResultBean and CloudContactItem.
 */
class CloudContactsCallback : Serializable {
    var code: String? = null
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean : Serializable {
        /**
         * A Long defaulting to 0, unlike CloudContactItem.updateTimestamp, which is a String.
         */
        var lastUpdateTimestamp: Long = 0
        var memberUid: String? = null
        var pageNo = 0
        var pageSize = 0
        var totalPage = 0
        var totalRows = 0
        var resultList: List<CloudContactItem>? = null

    }
}
