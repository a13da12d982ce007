/*
 * Bridges Login with Amazon to React Native: JS calls sign-in, sign-out, token-check, version and
 * user-name methods, and each answers through a one-shot Callback with a numeric code or a string.
 * LPAlexaSignIn stores its callback, sets waitingAlexaResult and starts authorization; the shared
 * lwaListener then answers that callback once and clears the flag. A successful result stores the
 * account, binds LWAService with an expiry in minutes, resets the phone's MQTT registration,
 * fetches project info and starts phone MQTT. On devices matched by isMiuiAndAmazon, one-shot
 * timers held in disposable first prompt the user to open a permission editor, and then retry
 * authorization once onHostResume sees the app return from it.
 */
package com.velsanor

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.ComponentName
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.Listener
import com.amazon.identity.auth.device.api.authorization.AuthCancellation
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.amazon.identity.auth.device.api.authorization.User
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.velsanor.cloud.Constants
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.cloud.IotRequestManager
import com.velsanor.cloud.listener.CommonListener
import com.velsanor.config.JenkinsInputParams
import com.velsanor.lwa.LWAService
import com.velsanor.lwa.LWAServiceManager
import com.velsanor.manager.ConstantsManager
import com.velsanor.manager.DeviceMQTTManager
import com.velsanor.manager.UserInfoManager
import com.velsanor.mqtt.MqttHelper
import com.velsanor.mqtt.NotProguard
import com.velsanor.utils.log.LogsUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@NotProguard
class LPAlexaAccountRN(private val rnContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(rnContext), LifecycleEventListener {
    /**
     * Holds at most one pending timer, because it is cleared before each new timer is added; it is
     * also cleared on sign-in success, on a sign-in exception and on host destroy.
     */
    private var disposable: CompositeDisposable = CompositeDisposable()
    /**
     * True only between LPAlexaSignIn and the first listener outcome. Every path that invokes
     * loginAccountCallBack checks it and resets it first, so the stored React Native callback is
     * invoked at most once.
     */
    private var waitingAlexaResult = false
    /**
     * Set only after the permission editor was launched without an exception. onHostResume reads
     * it and resets it, so the retry runs once per launch.
     */
    private var startAmazonSetting = false
    /**
     * Becomes true on pause only while a sign-in is pending, and resume always clears it. The
     * sign-in timer uses it to skip the dialog when the app went to the background.
     */
    private var currentPaused = false
    private var loginAccountCallBack: Callback? = null

    init {
        rnContext.addLifecycleEventListener(this)
    }

    /**
     * One listener instance is shared. LPAlexaSignIn registers it, and sign-out registers it again
     * on the request context, so results that arrive later still reach this module.
     */
    private val lwaListener = object : AuthorizeListener() {
        override fun onSuccess(result: AuthorizeResult) {
            val accessToken = result.accessToken
            val user: User? = result.user
            LogsUtil.logInfo("LPRN_LWA_TAG", LOG_TAG + "registerListener onSuccess")
            // Drops the pending dialog timer so the permission prompt cannot appear after
            // authorization has already succeeded.
            if (isMiuiAndAmazon) {
                disposable.clear()
            }
            // Both a non-empty token and a user are required. Otherwise a pending sign-in gets
            // code 3, and nothing is stored or started.
            if (!TextUtils.isEmpty(accessToken) && user != null) {
                IOTLocalPreference.setAccountUsername(user.userName)
                IOTLocalPreference.setAccountUserId(user.userId)
                IOTLocalPreference.setAccessToken(accessToken)
                // A freshly issued token gets the full 60-minute window, the same upper bound
                // LPAlexaCheckToken clamps to.
                bindRefreshService(60)
                // Disconnects MQTT and marks the phone as unregistered, so the initPhoneMqtt call
                // that follows starts again under the new account.
                handleAfterSignOut()
                // The pending sign-in is answered only after this fetch: 0 on success, 3 on
                // failure. Phone MQTT is started in both cases.
                IotRequestManager.getInstance().fetchProjectInfoByToken(
                    user.userId,
                    JenkinsInputParams.environment,
                    object : CommonListener {
                        override fun onFail(exception: Exception) {
                            if (waitingAlexaResult && loginAccountCallBack != null) {
                                waitingAlexaResult = false
                                loginAccountCallBack!!.invoke(3)
                            }
                            initPhoneMqtt()
                        }

                        override fun onSuccess() {
                            if (waitingAlexaResult && loginAccountCallBack != null) {
                                waitingAlexaResult = false
                                loginAccountCallBack!!.invoke(0)
                            }
                            initPhoneMqtt()
                        }
                    })

            } else if (waitingAlexaResult && loginAccountCallBack != null) {
                waitingAlexaResult = false
                loginAccountCallBack!!.invoke(3)
            }
        }

        // Answers a pending sign-in with code 1 and starts authorization again. An error that
        // arrives with no pending sign-in is only logged.
        override fun onError(authError: AuthError) {
            LogsUtil.logWarn("LPRN_LWA_TAG", LOG_TAG + "registerListener onError " + authError)
            if (waitingAlexaResult && loginAccountCallBack != null) {
                waitingAlexaResult = false
                loginAccountCallBack!!.invoke(1)
                // Authorization is requested once more for a pending sign-in, not on every error.
                LWAServiceManager.getInstance(rnContext).authorizeWithProfileScopes()
            }
        }

        // Cancellation answers a pending sign-in with code 2 and, unlike an error, starts no new
        // authorization.
        override fun onCancel(authCancellation: AuthCancellation) {
            LogsUtil.logDebug("LPRN_LWA_TAG", LOG_TAG + "registerListener onCancel")
            if (waitingAlexaResult && loginAccountCallBack != null) {
                waitingAlexaResult = false
                loginAccountCallBack!!.invoke(2)
            }
        }
    }

    override fun getName(): String {
        return "LPAlexaAccountRN"
    }

    /**
     * Passes the expiry in minutes to LWAService as the Constants.EXPIRE extra. BIND_AUTO_CREATE
     * creates the service if it is not running, and the connection object only logs. Each call
     * binds with a new connection object.
     */
    private fun bindRefreshService(expire: Int) {
        LogsUtil.logDebug("LPRN_LWA_TAG", LOG_TAG + "create LWAService with " + expire)
        val intent = Intent(
            reactApplicationContext,
            LWAService::class.java
        )
        intent.putExtra(Constants.EXPIRE, expire)
        reactApplicationContext.bindService(
            intent,
            object : ServiceConnection {
                override fun onServiceConnected(
                    componentName: ComponentName,
                    iBinder: IBinder
                ) {
                    LogsUtil.logWarn("LPRN_LWA_TAG", LOG_TAG + "To creat LWAService, onServiceConnected")
                }

                override fun onServiceDisconnected(componentName: ComponentName) {
                    LogsUtil.logWarn("LPRN_LWA_TAG", LOG_TAG + "To creat LWAService, onServiceDisconnected")
                }
            },
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Opens the vendor permission editor for the first installed Amazon shopping app, checking the
     * two package names in order.
     */
    private fun gotoAmazonSetting() {
        val pm = reactApplicationContext.packageManager
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setClassName(
            "com.miui.securitycenter",
            "com.miui.permcenter.permissions.PermissionsEditorActivity"
        )
        try {
            //跳转到Amazon App的权限设置界面，依次尝试两个包名
            if (pm.getLaunchIntentForPackage("com.amazon.mShop.android.shopping") != null) {
                intent.putExtra("extra_pkgname", "com.amazon.mShop.android.shopping")
                rnContext.startActivity(intent)
            } else if (pm.getLaunchIntentForPackage("cn.amazon.mShop.android") != null) {
                intent.putExtra("extra_pkgname", "cn.amazon.mShop.android")
                rnContext.startActivity(intent)
            } else {
                // If neither package is installed, it returns without setting startAmazonSetting,
                // so onHostResume will not retry authorization.
                return
            }
            // Reached only after startActivity returned normally. If the editor activity cannot be
            // started, the exception is caught and the flag stays false.
            startAmazonSetting = true
        } catch (e: Exception) {
            LogsUtil.logWarn("LPRN_LWA_TAG", "start PermissionsEditorActivity error!!! $e")
        }
    }

    /**
     * Codes sent to the callback: 0 when a token exists, 2 when the token is null, 1 on an error
     * or a synchronous exception. Only the token case schedules a refresh and starts MQTT.
     */
    @ReactMethod
    fun LPAlexaCheckToken(callback: Callback) {
        LogsUtil.logInfo("LPRN_LWA_TAG", LOG_TAG + "LPAlexaCheckToken")
        try {
            LWAServiceManager.getInstance(rnContext).requestProfile(object : Listener<AuthorizeResult, AuthError> {
                override fun onSuccess(result: AuthorizeResult) {
                    val accessToken = result.accessToken
                    LogsUtil.logInfo("LPRN_LWA_TAG", LOG_TAG + "LPAlexaCheckToken getAccessToken onSuccess")
                    if (accessToken == null) {
                        callback.invoke(2)
                    } else {
                        // The callback is invoked before the refresh is scheduled, so the UI
                        // updates without waiting for the service bind.
                        callback.invoke(0)
                        //先通知RN更新UI
                        var minute: Int
                        // When the token matches the stored one, the minutes left are derived from
                        // the saved time. Integer division truncates, so 25.9 minutes elapsed
                        // gives 60 - 25 = 35.
                        if (TextUtils.equals(IOTLocalPreference.getAccessToken(), accessToken)) {
                            val time = IOTLocalPreference.getAccountSaveTime()
                            val now = System.currentTimeMillis()
                            // 60分钟后过期，启动定时下一次刷新
                            minute = 60 - (now - time).toInt() / (60 * 1000)
                            // A token saved 90 minutes ago gives -30, which is clamped to 0. A
                            // saved time in the future gives a negative elapsed value and more
                            // than 60, which is clamped to 60.
                            if (minute < 0) {
                                minute = 0
                            } else if (minute > 60) {
                                minute = 60
                            }
                        } else {
                            // A token that differs from the stored one counts as new: it gets the
                            // full 60 minutes and replaces the stored token.
                            minute = 60
                            IOTLocalPreference.setAccessToken(accessToken)
                        }
                        bindRefreshService(minute)
                        initPhoneMqtt()
                    }
                }

                override fun onError(authError: AuthError) {
                    LogsUtil.logWarn("LPRN_LWA_TAG", LOG_TAG + "LPAlexaCheckToken getAccessToken onError " + authError)
                    callback.invoke(1)
                }
            })
        } catch (e: Exception) {
            LogsUtil.logWarn("LPRN_LWA_TAG", LOG_TAG + "LPAlexaCheckToken exception:" + e.message)
            callback.invoke(1)
        }

    }

    /**
     * Used after sign-in success as well as after sign-out. It disconnects MQTT and clears the
     * registered flag for this phone's UUID.
     */
    private fun handleAfterSignOut() {
        MqttHelper.disconnect()
        val phoneId = IOTLocalPreference.getPhoneUuid()
        // An empty phone UUID has no registration entry to reset, so that step is skipped.
        if (!TextUtils.isEmpty(phoneId)) {
            IOTLocalPreference.setRegistered(phoneId, false)
        }
    }

    private fun initPhoneMqtt() {
        DeviceMQTTManager.initPhoneMqtt()
    }

    @ReactMethod
    fun LPAlexaSignIn(status: String, callback: Callback) {
        LogsUtil.logInfo("LPRN_LWA_TAG", LOG_TAG + "LPAlexaSignIn")
        // The callback and the flag are set before authorization starts, so a listener result that
        // arrives at once still finds them.
        loginAccountCallBack = callback
        waitingAlexaResult = true
        LWAServiceManager.getInstance(rnContext).registerListener(lwaListener)
        try {
            LWAServiceManager.getInstance(rnContext).authorizeWithProfileScopes()
        } catch (e: Exception) {
            LogsUtil.logWarn("LPRN_LWA_TAG", "loginAccount exception: " + e.localizedMessage);
            if (waitingAlexaResult) {
                waitingAlexaResult = false
                callback.invoke(1)
            }
            disposable.clear()
        }
        // After 2 s on the io scheduler, on the main thread, the dialog shows only if the sign-in
        // is still pending, the app is not paused and an activity exists. If any check fails,
        // nothing is shown and no later attempt is made.
        if (isMiuiAndAmazon) {
            disposable.clear()
            disposable.add(
                Flowable.timer(
                    2000,
                    TimeUnit.MILLISECONDS,
                    Schedulers.io()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(Predicate { waitingAlexaResult && !currentPaused })
                    .filter(Predicate { rnContext.currentActivity != null })
                    .subscribe(Consumer {
                        LogsUtil.logInfo(
                            "LPRN_LWA_TAG",
                            "loginAccount after 2s " + waitingAlexaResult + "-" + currentPaused
                        )
                        // The dialog asks the user to enable a background pop-up permission for
                        // the Amazon app, and its confirm button opens that app's permission
                        // editor.
                        MaterialDialog(rnContext.currentActivity!!).show {
                            title(text = "打开“后台弹出界面”")
                            message(text = "登录过程需要打开Amazon App“后台弹出界面”权限开关，否则无法正常登录！")
                            positiveButton(text = "确定") {
                                gotoAmazonSetting()
                            }
                        }
                    })
            )
        }
    }

    /**
     * 是否为小米手机且装有提供Amazon授权服务的应用
     */
    private val isMiuiAndAmazon: Boolean
        /**
         * Recomputed on every read by querying the package manager. It is true only when the
         * manufacturer matches and at least one service handles the Amazon authorization action.
         */
        private get() {
            return if ("Xiaomi" == Build.MANUFACTURER) {
                val intent = Intent()
                intent.action = "com.amazon.identity.auth.device.authorization.MapAuthorizationService"
                reactApplicationContext.packageManager.queryIntentServices(intent, 0).size > 0
            } else {
                false
            }
        }

    @ReactMethod
    fun LPAlexaSignOut(callback: Callback) {
        LogsUtil.logInfo("LPRN_LWA_TAG", LOG_TAG + "LPAlexaSignOut")
        // Both outcomes reset the MQTT registration and answer 0. Only success registers
        // lwaListener again on the request context.
        LWAServiceManager.getInstance(rnContext).clearAuthorizationState(
            reactApplicationContext, object : Listener<Void, AuthError> {
                override fun onSuccess(result: Void?) {
                    LogsUtil.logInfo("LPRN_LWA_TAG", LOG_TAG + "logoutAccount onSuccess")
                    handleAfterSignOut()
                    LWAServiceManager.getInstance(rnContext).requestContext.registerListener(lwaListener)
                    callback.invoke(0)
                }

                override fun onError(authError: AuthError) {
                    LogsUtil.logWarn(
                        "LPRN_LWA_TAG",
                        LOG_TAG + "logoutAccount onError:" + authError
                    )
                    handleAfterSignOut()
                    callback.invoke(0)
                }
            })
    }

    @ReactMethod
    fun LPAppVersion(callback: Callback) {
        try {
            val packageInfo = reactApplicationContext.packageManager
                .getPackageInfo(reactApplicationContext.packageName, 0)
            // Non-prod builds append the environment: for "test" and version "2.3" the result is
            // "2.3 (test)", while prod returns the bare version name.
            val suffix = if (JenkinsInputParams.environment == "prod") "" else " (${JenkinsInputParams.environment})"
            callback.invoke(packageInfo.versionName + suffix)
        } catch (exception: Exception) {
            // If the package lookup throws, a fixed version string is returned instead.
            callback.invoke("1.0.7720")
        }
    }

    @ReactMethod
    fun LPDeleteUser(callback: Callback) {
        LogsUtil.logInfo("LogTag", "LPDeleteUser delete all user info")
        // The callback is handed over, so answering JS is left to UserInfoManager.
        UserInfoManager.deleteUserInfo(rnContext, callback)
    }

    @ReactMethod
    fun LPGetAlexaUserName(callback: Callback) {
        // Returns the username stored by the last successful sign-in.
        callback.invoke(IOTLocalPreference.getAccountUsername())
    }

    override fun getConstants(): Map<String, Any>? {
        val map = ConstantsManager.getAlexaAuthConstants()
        // The !! makes a null map throw here instead of being returned.
        Log.v(LOG_TAG, "getConstants: ${map!!}")
        return map
    }

    /**
     * Login with Amazon delivers authorization results through RequestContext.onResume, so it is
     * forwarded on every resume.
     */
    @Synchronized
    override fun onHostResume() {
        currentPaused = false
        LogsUtil.logVerbose("LPRN_LWA_TAG", "onHostResume startAmazonSetting:$startAmazonSetting")
        val requestContext = LWAServiceManager.getInstance(rnContext).requestContext
        requestContext?.onResume()
        // After returning from the permission editor, it waits 2 s and retries authorization only
        // if a sign-in is still pending. A retry exception is only logged, and the callback is not
        // answered.
        if (isMiuiAndAmazon && startAmazonSetting) {
            startAmazonSetting = false
            disposable.clear()
            disposable.add(
                Flowable.timer(
                    2000,
                    TimeUnit.MILLISECONDS,
                    Schedulers.io()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(Predicate { waitingAlexaResult })
                    .subscribe(Consumer {
                        LogsUtil.logInfo(
                            "LPRN_LWA_TAG",
                            "onHostResume after 2s, back from Amazon setting"
                        )
                        try {
                            LWAServiceManager.getInstance(rnContext)
                                .authorizeWithProfileScopes()
                        } catch (e: Exception) {
                            LogsUtil.logWarn("LPRN_LWA_TAG", "loginAccount exception: " + e.localizedMessage)
                        }
                    })
            )
        }
    }

    override fun onHostPause() {
        // Marks the pause only during a pending sign-in, which is the only time the sign-in timer
        // reads currentPaused.
        if (waitingAlexaResult) {
            currentPaused = true
        }
        LogsUtil.logVerbose("LPRN_LWA_TAG", "onHostPause waitingAlexaResult:$waitingAlexaResult")
    }

    /**
     * Resets the LWAServiceManager singleton and drops any pending timer, so neither the dialog
     * nor the retry can run afterwards.
     */
    override fun onHostDestroy() {
        LogsUtil.logVerbose("LPRN_LWA_TAG", "onHostDestroy")
        LWAServiceManager.resetInstance()
        disposable.clear()
    }

    companion object {
        /**
         * Prefix added to most log messages of this module, which are logged under the tag
         * "LPRN_LWA_TAG"; getConstants uses it as the tag itself.
         */
        val LOG_TAG = "LPAlexaAccountRN, "

    }
}
