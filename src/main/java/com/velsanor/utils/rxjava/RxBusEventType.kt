/*
 * Event kinds for RxBusEvent: the token fetch succeeded or failed.
 */
package com.velsanor.utils.rxjava

enum class RxBusEventType {
    ALEXA_GET_TOKEN_SUCCESS,
    ALEXA_GET_TOKEN_FAIL,
}
