/*
 * Keeps one AWS IoT MQTT manager, its keystore and its status callback in a single shared
 * instance. connect builds a new manager, then looks for the certificate in a keystore file under
 * the app's files directory. If that fails, it saves the supplied PEM certificate and private key
 * there and loads them, and then connects through connectWithKeyStore. reconnect reuses the stored
 * keystore and callback. Publish, subscribe, unsubscribe and disconnect act on the current manager
 * and do nothing while it is null. Failures are logged and not rethrown, except in
 * unsubscribeTopic.
 */
package com.velsanor.mqtt

import android.content.Context

import com.amazonaws.AmazonClientException
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.velsanor.utils.log.LogsUtil

import java.io.UnsupportedEncodingException
import java.security.KeyStore

class MqttInstance {

    interface OnMessageArrived{
        fun onNewMessage(response: String?)
    }

    /**
     * Replaced by a new manager on every connect call; null until the first one.
     */
    private var mqttManager: AWSIotMqttManager? = null
    private var statusCallback: AWSIotMqttClientStatusCallback? = null
    private var keyStore: KeyStore? = null
    /**
     * The listener is stored before the attempt, so reconnect can reuse it even if this connect
     * throws. A null keyStore makes the !! throw, and that is caught and logged.
     */
    fun connectWithKeyStore(listener: AWSIotMqttClientStatusCallback) {
        statusCallback = listener
        try {
            mqttManager?.connect(keyStore!!, listener)
        } catch (e: Exception) {
            LogsUtil.logWarn("IOT_SERVICE", "Connection error." + e.message)
        }
    }


    fun reconnect() {
        LogsUtil.logVerbose("IOT_SERVICE", "手动 reconnect")
        // reconnect is a no-op until connectWithKeyStore has stored a callback; it also needs a
        // loaded keyStore.
        if(statusCallback == null){
            return
        }
        try {
            if (keyStore != null) {
                mqttManager?.connect(keyStore!!, statusCallback)
            }
        } catch (e: Exception) {
            LogsUtil.logWarn("IOT_SERVICE", "Connection error:" + e.message)
        }
    }
    fun connect(
        context: Context,
        clientId: String?,
        clientRestEndpoint: String?,
        certificateUid: String?,
        certificatePem: String?,
        privateKey: String?,
        listener: AWSIotMqttClientStatusCallback
    ) {
        mqttManager = AWSIotMqttManager(clientId, clientRestEndpoint)

        mqttManager?.let {
            it.setKeepAlive(60)
            // With automatic reconnect off, the connection comes back only when reconnect() is
            // called explicitly.
            it.setAutoReconnect(false)
        }


        val keystorePath = context.filesDir.path
        try { // To load cert/key from keystore on filesystem
            // Cleared first so that any failure in the lookup leaves it null, which sends control
            // to the save-and-load path below.
            keyStore = null
            // The !! turns a null Boolean from the helper into an exception, caught below, which
            // also leads to the save path.
            if (AWSIotKeystoreHelper.isKeystorePresent(
                    keystorePath,
                    keystoreName
                )!!
            ) { //检查指定位置的密钥库是否存在
                if (AWSIotKeystoreHelper.keystoreContainsAlias(
                        certificateUid,
                        keystorePath,
                        keystoreName,
                        keystorePassword
                    )!!
                ) {//检查密钥库中的特定密钥/证书是否存在
                    LogsUtil.logInfo(
                        "IOT_SERVICE",
                        "Certificate $certificateUid found in keystore - using for MQTT."
                    )
                    // load keystore from file into memory to pass on
// connection
                    keyStore = AWSIotKeystoreHelper.getIotKeystore(
                        certificateUid, keystorePath,
                        keystoreName, keystorePassword
                    )
                    //初始化密钥库并连接 MQTT 服务器
                    connectWithKeyStore(listener)
                    // Returning here skips the save path once a stored certificate has been used.
                    return
                } else {
                    LogsUtil.logInfo("IOT_SERVICE", "Key/cert $certificateUid not found in keystore.")
                }
            } else {
                LogsUtil.logInfo("IOT_SERVICE", "Keystore $keystorePath/$keystoreName not found.")
            }
        } catch (e: Exception) {
            LogsUtil.logWarn("IOT_SERVICE", "An error occurred retrieving cert/key from keystore." + e.message)
        }
        // Reached when the keystore file or the certificateUid alias was missing, or when loading
        // threw.
        if (keyStore == null) {
            LogsUtil.logInfo("IOT_SERVICE", "Cert/key was not found in keystore - creating new key and certificate.")
            try { //生成密钥库
                // Stores the certificate and key under the alias certificateUid, so a later
                // connect with the same certificateUid finds them at the alias check above.
                AWSIotKeystoreHelper.saveCertificateAndPrivateKey(
                    certificateUid,
                    certificatePem,
                    privateKey,
                    keystorePath, keystoreName, keystorePassword
                )

                keyStore = AWSIotKeystoreHelper.getIotKeystore(
                    certificateUid,
                    keystorePath, keystoreName, keystorePassword
                )
                //连接mqtt
                connectWithKeyStore(listener)

            } catch (e: Exception) {
                LogsUtil.logWarn(
                    "IOT_SERVICE",
                    "Exception occurred when generating new private key and certificate." + e.message
                )
            }
        }
    }

    /**
     * No try here: an exception from the manager reaches the caller.
     */
    fun unsubscribeTopic(topic: String) {
        LogsUtil.logVerbose("IOT_SERVICE", "unSubscribeTopic: topic = $topic")
        mqttManager?.unsubscribeTopic(topic)
    }

    fun publish(topic: String, message: String) {
        try {
            LogsUtil.logVerbose("IOT_SERVICE", "publish: topic:$topic  message:$message")
            // The SDK takes the payload before the topic; QOS1 asks for at-least-once delivery.
            mqttManager?.publishString(message, topic, AWSIotMqttQos.QOS1)
        } catch (e: java.lang.Exception) {
            LogsUtil.logWarn("IOT_SERVICE", "publish  Exception " + e.message)
        }
    }

    fun subscribeTopic(
        topic: String,
        deviceUid: String,
        listener: OnMessageArrived
    ) {
        LogsUtil.logVerbose("IOT_SERVICE", "subscribeTopic: topic = $topic")
        try {
            // The callback's first argument, the topic, is ignored; the payload bytes are decoded
            // as UTF-8 and passed on.
            mqttManager?.subscribeToTopic(topic, AWSIotMqttQos.QOS1) { _, data ->
                try {
                    val message = String(data, Charsets.UTF_8)
                    listener.onNewMessage(message)
                } catch (e: UnsupportedEncodingException) {
                    LogsUtil.logWarn("IOT_SERVICE", "subscribeToTopic UnsupportedEncodingException " + e.message)
                }
            }
        } catch (e: AmazonClientException) {
            e.printStackTrace()
            LogsUtil.logWarn(
                "IOT_SERVICE",
                "subscribeToTopic AmazonClientException msg:" + e.message + " cause:" + e.cause
            )
        } catch (e: java.lang.Exception) {
            LogsUtil.logWarn("IOT_SERVICE", "subscribeToTopic Exception " + e.message)
        }
    }

    fun disconnect() {
        try {
            mqttManager?.disconnect()
            LogsUtil.logVerbose("IOT_SERVICE", "主动 disconnect")
        } catch (e: Exception) {
            LogsUtil.logWarn("IOT_SERVICE", "disconnect  Exception " + e.message)
        }
    }

    companion object {
        /**
         * Created eagerly and shared by every MqttHelper call, so all of them use the same
         * manager, keystore and callback.
         */
        private val instance = MqttInstance()
        fun getInstance(): MqttInstance {
            return instance
        }

        private const val keystorePassword = "password"
        private const val keystoreName = "iot_keystore"

    }
}
