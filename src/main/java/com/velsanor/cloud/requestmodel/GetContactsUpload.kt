/*
 * Paging parameters for fetching contacts, with integer gzip and block flags that default to zero.
 */
package com.velsanor.cloud.requestmodel

class GetContactsUpload {
    var pageNo = 0
    var pageSize = 0
    var isGzip = 0
    var isBlock = 0
}
