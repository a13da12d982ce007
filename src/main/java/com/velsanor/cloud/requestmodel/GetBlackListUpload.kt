/*
 * Paging and timestamp filter parameters for fetching blacklist entries; the numbers default to
 * zero.
 */
package com.velsanor.cloud.requestmodel

class GetBlackListUpload {
    var contactBlackId: String = ""
    var pageNo = 0
    var pageSize = 0
    var updateTimestamp: Long = 0
    var includeDel = 0
}
