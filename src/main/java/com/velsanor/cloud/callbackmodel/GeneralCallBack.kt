/*
 * Immutable holder whose four non-null properties must all be given at construction.
 */
package com.velsanor.cloud.callbackmodel

data class GeneralCallBack (
    val code: String,
    val message: String,
    val requestId: String,
    val result: Result
)
