/*
 * Pairs text content with a Long update timestamp; data-class equality compares both.
 */
package com.velsanor.cloud.callbackmodel

data class Result(val updateTimestamp: Long, val content: String)
