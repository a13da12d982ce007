/*
 * Sends the app's logs to a server together with a user's subject, email and description. sendLog
 * stops logging, waits two seconds on an IO thread, encrypts the log directory recursively and
 * then calls uploadlog. The result goes to the React Native callback as (error message or null,
 * response body text).
 */
package com.velsanor.manager

import com.facebook.react.bridge.Callback
import com.velsanor.MainApplication
import com.velsanor.utils.log.LogInfoItem
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.log.crashlog.LogContextUtil
import com.velsanor.utils.log.mail.LogSendAESHelper
import com.velsanor.utils.log.mail.LogSendServerRequest
import com.velsanor.utils.okhttp.IOkHttpRequestCallback
import com.velsanor.utils.okhttp.OkHttpResponseItem
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

object FeedbackManager {
    private val disposables = CompositeDisposable()
    fun sendLog(subject: String, email: String, desc: String, callback:  Callback) {
        LogsUtil.stopLogging()
        disposables.add(Flowable.timer(2, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(Schedulers.io()).subscribe({
                    LogSendAESHelper().encryptRecursive(LogContextUtil.logsDir)
                    uploadlog(subject, email, desc, callback)
                }, { e -> callback.invoke(e.message ?: "error", "") }))
    }

    fun uploadlog(subject: String, email: String, desc: String, callback: Callback) {
        // Removes every space from the short package name, so "My App" becomes "MyApp".
        val appName = MainApplication.instance.getPackageShortName()!!.replace(Regex(" "), "")
        val item = LogInfoItem().apply {
            this.appName = appName
            this.subject = subject
            this.email = email
            this.desc = desc
        }
        try {
            LogSendServerRequest.uploadLogs(item, object : IOkHttpRequestCallback() {
                override fun onError(e: java.lang.Exception?) {
                    LogsUtil.logInfo("LogTag", "uploadLogs onFailure: ${e?.message}")
                    callback.invoke(e?.message ?: "error", "")
                }

                override fun onSuccess(response: Any?) {
                    // A null response is sent through onError, so the callback receives "error".
                    if (response == null) {
                        onError(Exception("error"))
                        return
                    }
                    val responseItem = response as OkHttpResponseItem
                    LogsUtil.logInfo("LogTag", "uploadLogs onSuccess: ${responseItem.bodyText}")
                    callback.invoke(null, responseItem.bodyText)
                }
            })
        } catch (e: IOException) {
            // An IOException thrown while the upload starts is reported as "no log" with an empty
            // body.
            callback.invoke("no log", "")
            e.printStackTrace()
        }
    }
}
