/*
 * Hosts the React Native component "velsanor" and keeps app-wide search and MQTT state in step
 * with connectivity. onCreate shows the splash screen, starts logging and seeds
 * MainApplication.autoSearchEnabled from current connectivity. It then listens for changes through
 * a NetworkCallback on API 21 and above, or a NetStateChangeReceiver below that. Network gain and
 * every onStart go through handleConnectStatus, which reconnects MQTT only for a registered phone
 * whose status is ConnectionLost; network loss marks all devices offline. onStop stamps a time so
 * that onStart can restart search after a long absence, and storage permission (request code 1)
 * gates the start of logging.
 */
package com.velsanor

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.facebook.react.ReactActivity
import com.velsanor.cloud.IOTLocalPreference
import com.velsanor.contacts.SdkUtils
import com.velsanor.manager.DeviceMQTTManager
import com.velsanor.mqtt.IotDeviceManager
import com.velsanor.mqtt.MqttHelper
import com.velsanor.utils.NetworkUtil
import com.velsanor.utils.log.LogsUtil
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

    /**
     * Created and registered only on the pre-API 21 branch of onCreate; stays null otherwise.
     */
    private var netStateReceiver: NetStateChangeReceiver? = null
    /**
     * Set only on API 21 and above so that onDestroy can unregister the same callback object.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Zero means the activity has not stopped yet, which makes onStart skip the long-absence
     * check.
     */
    private var lastStopTime: Long = 0L
    /**
     * Starts true, so the receiver handles its first broadcast only by updating autoSearchEnabled
     * and then clears the flag; setIgnoreNetworkChange(true) arms the skip again.
     */
    private var ignoreNetworkChange = true

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String? {
        return "velsanor"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreen.show(this, R.style.SplashScreenTheme)
        super.onCreate(savedInstanceState)
        LogsUtil.startLogging(this)

        val isNetworkConnect = NetworkUtil.isNetworkConnected(this)
        MainApplication.autoSearchEnabled = isNetworkConnect
        val connectManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val request = NetworkRequest.Builder().build()
            // An empty request matches any network. The callback is unregistered in onDestroy, so
            // it lives as long as this activity.
            connectManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                // Without a handler argument these callbacks run on a framework thread, not the
                // main thread, so everything called from them runs there too.
                override fun onAvailable(network: Network) {
                    MainApplication.autoSearchEnabled = true
                    //check MqttManager status
                    val connectStatus = DeviceMQTTManager.mqttStatus
                    LogsUtil.logDebug("IOT_SERVICE", "network onAvailable: connectStatus: $connectStatus")
                    handleConnectStatus(connectStatus)
                }

                // Because the request matches any network, losing one network disables search and
                // marks every device offline even if another network is still up.
                override fun onLost(network: Network) {
                    MainApplication.autoSearchEnabled = false

                    LogsUtil.logDebug("IOT_SERVICE", "NetworkCallback network onLost")
                    IotDeviceManager.setAllOffline()
                }
            }.also { networkCallback = it })
        } else {
            //api level less than 21, should register broadcast to monitor network

            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            netStateReceiver = NetStateChangeReceiver()
            this.registerReceiver(netStateReceiver, intentFilter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogsUtil.releaseLogging(this)
        networkCallback?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        // the receiver is only registered below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && netStateReceiver != null) {
            this.unregisterReceiver(netStateReceiver)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 1 is the one requestStoragePermissions uses.
        if (requestCode == 1) {
            val len = permissions.size
            (0 until len).forEach { index ->
                val permission = permissions[index]
                // grantResults is read at the same index as permissions. If both storage
                // permissions are granted, startLogging runs twice, once for each.
                val grantResult = grantResults[index]
                if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE || permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Log.i("PERMISSION_GRANTED", "write external storage")
                        LogsUtil.startLogging(this)
                    }
                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        val connectStatus = DeviceMQTTManager.mqttStatus
        LogsUtil.logDebug("LogTag", "MainActivity onStart connectStatus: $connectStatus")

        handleConnectStatus(connectStatus)

        val currentTime = System.currentTimeMillis()
        val duration = currentTime - lastStopTime
        // 10 * 60 * 1000 = 600000 ms, so a stop longer than ten minutes qualifies; a first start
        // with lastStopTime still zero never does.
        if (lastStopTime != 0L && duration > 10 * 60 * 1000) {
            // Handler() binds to this thread's looper. isSearchRunning is read when the 20000 ms
            // delay ends, so beginSearch runs only if search is still flagged at that moment.
            Handler().postDelayed({
                val bShouldStartUpnp = MainApplication.isSearchRunning
                LogsUtil.logDebug("LogTag", "MainActivity onStart bShouldStartUpnp: $bShouldStartUpnp")
                if (bShouldStartUpnp) {
                    MainApplication.instance.beginSearch()
                }
            }, 20000)
        }

    }

    override fun onStop() {
        super.onStop()
        lastStopTime = System.currentTimeMillis()
        LogsUtil.logDebug("LogTag", "MainActivity onStop")
    }

    /**
     * Does nothing for a null status, any status other than ConnectionLost, or a phone uuid with
     * no stored registration flag.
     */
    private fun handleConnectStatus(connectStatus: AWSIotMqttClientStatus?) {
        //check whether the primary device is registered
        val phoneUuid = IOTLocalPreference.getPhoneUuid()
        val bRegistered = IOTLocalPreference.isRegistered(phoneUuid)
        if (bRegistered) {
            if ( connectStatus == AWSIotMqttClientStatus.ConnectionLost) {
                MqttHelper.reconnect()
            }
        }
    }

    /**
     * Both storage permissions are requested together or not at all. When they are already held,
     * logging starts at once; otherwise it waits for onRequestPermissionsResult.
     */
    fun requestStoragePermissions() {
        val bHasStoragePermission = SdkUtils.hasStoragePermission(this)

        val requestPermissions = ArrayList<String>()
        if (!bHasStoragePermission) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requestPermissions.toTypedArray(), 1)
        }
        if (bHasStoragePermission) {
            LogsUtil.startLogging(this)
        }
    }

    fun setIgnoreNetworkChange(ignore:Boolean){
        ignoreNetworkChange = ignore
    }

    fun getIgnoreNetworkChange():Boolean =ignoreNetworkChange

    inner class NetStateChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The action is compared without regard to case against
            // ConnectivityManager.CONNECTIVITY_ACTION, the constant behind the literal registered
            // in onCreate.
            if (action!!.equals(ConnectivityManager.CONNECTIVITY_ACTION, ignoreCase = true)) {
                val isNetworkConnect = NetworkUtil.isNetworkConnected(context)
                var connectStatus = DeviceMQTTManager.mqttStatus
                LogsUtil.logDebug("IOT_SERVICE", "onReceive: network available: $isNetworkConnect  connectStatus: $connectStatus")
                // autoSearchEnabled is updated before the ignore check, so even a skipped
                // broadcast changes it.
                MainApplication.autoSearchEnabled = isNetworkConnect

                    if(getIgnoreNetworkChange()){
                        setIgnoreNetworkChange(false)
                        return
                    }

                if (isNetworkConnect) {
                    handleConnectStatus(connectStatus)
                } else {
                    IotDeviceManager.setAllOffline()
                }
            }
        }
    }
}
