/*
 * Callback pair that reports either success or a failure carrying an exception.
 */
package com.velsanor.cloud.listener

/**
 * 公共回调
 */
public interface CommonListener {

    fun onSuccess()

    fun onFail(e: Exception)
}
