/*
 * A bound service that keeps an LWA access token fresh on a timer. onBind reads a minute count
 * from the intent and starts a periodic profile request on the IO scheduler. A successful result
 * stores the token in IOTLocalPreference only when it has changed. An error falls back to
 * authorizeWithProfileScopes. onDestroy clears the subscription, which stops the timer.
 */
package com.velsanor.lwa

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.Listener
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.velsanor.cloud.Constants
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.utils.log.LogsUtil

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class LWAService : Service() {
    private val tag = "LWAService "

    /**
     * This holds the refresh timer's subscription, and each scheduling call replaces what it held.
     */
    var disposables: CompositeDisposable? = CompositeDisposable()

    // Refreshes the access token after `expire` minutes, then every 60 minutes.
    private fun scheduleTokenRefresh(expire: Int) {
        LogsUtil.logDebug("LPRN_LWA_TAG", tag + "addGetTokenTimer with expire:" + expire)
        // Clearing first means a second bind does not stack another timer. Clearing, unlike
        // disposing, keeps the container usable for the add below.
        disposables?.clear()
        // The first tick comes after expire minutes and later ticks come every 60. For example,
        // expire 30 fires at 30, 90 and 150 minutes, and expire 0 fires at once.
        disposables?.add(Flowable.interval(expire.toLong(),
                60, TimeUnit.MINUTES, Schedulers.io()
            )
            .observeOn(Schedulers.io())
            .subscribe {
                LogsUtil.logInfo("LPRN_LWA_TAG", "$tag" + "RefreshTimer getAccessToken")
                // Inside this lambda, this refers to the service, which is passed as the manager's
                // context.
                LWAServiceManager.getInstance(this).requestProfile(object : Listener<AuthorizeResult, AuthError> {
                    override fun onError(authError: AuthError) {
                        LogsUtil.logWarn("LPRN_LWA_TAG", "$tag" + "RefreshTimer getAccessToken onError")
                        LWAServiceManager.getInstance(applicationContext).authorizeWithProfileScopes()
                    }

                    override fun onSuccess(result: AuthorizeResult?) {
                        LogsUtil.logInfo("LPRN_LWA_TAG", "$tag" + "RefreshTimer getAccessToken onSuccess")
                        if (result != null) {
                            val accessToken = result.accessToken
                            LogsUtil.logInfo("LPRN_LWA_TAG", "$tag" + "RefreshTimer getAccessToken received")
                            val preToken = IOTLocalPreference.getAccessToken()
                            // The token is written only when it is non-null and differs from the
                            // stored one, which avoids a redundant preference write.
                            if (accessToken != null && accessToken != preToken) {
                                IOTLocalPreference.setAccessToken(accessToken)
                            }
                        }
                    }
                })
            })
    }

    override fun onBind(intent: Intent): IBinder? {
        // This is 0 when the intent carries no EXPIRE extra, so the first refresh fires at once.
        val expire = intent.getIntExtra(Constants.EXPIRE, 0)
        LogsUtil.logVerbose("LPRN_LWA_TAG", tag + "onBind! " + expire)
        scheduleTokenRefresh(expire)
        // Clients get no binder, because binding only serves to start the timer.
        return null
    }

    override fun onDestroy() {
        // This stops any pending refresh before the service goes away.
        disposables?.clear()
        super.onDestroy()
    }
}
