/*
 * A response with a code and a message, plus a result naming the client, API server and project.
 */
package com.velsanor.cloud.callbackmodel

data class GetProjectInfo(var code: String?, var message: String?, var result: Result?) {
    data class Result(var clientId: String?, var apiServer: String?, var projectName: String?)
}
