/*
 * Lets JavaScript submit feedback over the React Native bridge: the subject, email and comment
 * strings are read from the passed map, logged, and forwarded with the callback to
 * FeedbackManager.sendLog.
 */
package com.velsanor

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.velsanor.manager.FeedbackManager
import com.velsanor.mqtt.NotProguard
import com.velsanor.utils.log.LogsUtil

@NotProguard
class FeedBackRNManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    @ReactMethod
    fun SendFeedback(feedbackInfo: ReadableMap, callback: Callback) {
        val subject = feedbackInfo.getString("subject")
        val email = feedbackInfo.getString("email")
        val comment = feedbackInfo.getString("comment")
        LogsUtil.logDebug("LogTag", "SendFeedback: " + subject + "   " + email + "   " + comment)
        // The callback is handed on untouched, so any reply to JavaScript comes from
        // FeedbackManager.
        FeedbackManager.sendLog(subject, email, comment, callback)
    }

    /**
     * React Native exposes the module to JavaScript under this name.
     */
    override fun getName(): String {
        return "FeedBackRNManager"
    }
}
