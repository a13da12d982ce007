package com.velsanor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.android.wiimu.app.WiimuUpnpApplication
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.velsanor.cloud.IotRequestManager
import com.velsanor.local.service.ClientUpnpBrowseRegistryListener
import com.velsanor.manager.CallLogManager
import com.velsanor.manager.DeviceManager
import com.velsanor.utils.NetworkUtil
import com.velsanor.utils.log.LogsUtil
import com.velsanor.utils.log.crashlog.CrashHandler
import com.zentalia.statisticslibrary.StatisticConfigure
import com.zentalia.statisticslibrary.utils.Constants
import com.zentalia.statisticslibrary.utils.ToolUtils
import org.devio.rn.splashscreen.SplashScreenReactPackage

/**
 * The React Native application: starts logging, crash capture and the UPnP speaker search, and
 * keeps the network state that the JS side asks for.
 */
open class MainApplication : WiimuUpnpApplication(), ReactApplication {

    /**
     * With developer support off, React Native loads the bundled JS from the APK's assets, not
     * from a development server.
     */
    private val mReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false

        override fun getPackages(): List<ReactPackage> =
            listOf(MainReactPackage(), SplashScreenReactPackage(), LPReactPackage())
    }

    /**
     * One entry per network that is up. Losing one, such as Wi-Fi while mobile data stays up, must
     * leave isNetworkAvailable true.
     */
    private val networks = HashSet<Network>()

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun onCreate() {
        // WiimuUpnpApplication sets itself up first; the steps below rely on it.
        super.onCreate()
        // Set first: some classes read it while they initialise.
        instance = this
        LogsUtil.initDebugLog()
        CrashHandler.getInstance().init(this)
        // Statistics: enabled before init, as the library asks; the app's key is a setting.
        StatisticConfigure.setEnabled(true)
        StatisticConfigure.init(this, ToolUtils.getString(this, Constants.appKey, ""))
        initUpnpSearch(ClientUpnpBrowseRegistryListener())
        CallLogManager.instance.setRequestManager(IotRequestManager.getInstance())
        // Runs last, after everything that reacts to the network is set up.
        watchNetwork()
    }

    /** isNetworkAvailable: true while at least one network is up. */
    private fun watchNetwork() {
        // Read before registering; the callback then reports each network already up through
        // onAvailable.
        isNetworkAvailable = NetworkUtil.isNetworkConnected(this)
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Set and flag change together, so a loss cannot clear the flag between another
                // network's add and its flag update.
                synchronized(networks) {
                    networks.add(network)
                    isNetworkAvailable = true
                }
            }

            override fun onLost(network: Network) {
                synchronized(networks) {
                    networks.remove(network)
                    isNetworkAvailable = networks.isNotEmpty()
                }
            }
        })
    }

    /** Searches for speakers now and then every 6 s. */
    fun beginSearch() {
        // 0: the first round starts without delay.
        startUpnpSearch(0)
    }

    fun cancelSearch() {
        stopUpnpSearch()
    }

    /** Keeps the periodic search going, next round in 6 s. */
    fun scheduleSearch() {
        // The delay is in milliseconds: 6000 gives the 6 s.
        startUpnpSearch(6000)
    }

    fun refreshDevices() {
        DeviceManager.refreshDeviceList()
    }

    /** The app's name, which names its log uploads. */
    fun getPackageShortName(): String? = packageManager.getApplicationLabel(applicationInfo).toString()

    /**
     * The base class asks this before searching, so clearing autoSearchEnabled stops the rounds.
     */
    override fun enableSearchDevice(): Boolean = autoSearchEnabled

    override fun enableWiimuLogger(): Boolean = true

    override fun onWifiReconnected() {
        refreshDevices()
    }

    companion object {
        /** A static field for Java too; it hides WiimuUpnpApplication.instance with this type. */
        lateinit var instance: MainApplication

        /**
         * Another name for instance; it fails the same way before onCreate has run.
         */
        val me: MainApplication
            get() = instance

        /** A network is up, so the periodic search may run. */
        @Volatile
        var autoSearchEnabled = true

        @Volatile
        var isNetworkAvailable = false

        /** Set once the JS side asked for speakers; MainActivity restarts the search after a long stop. */
        @Volatile
        var isSearchRunning = false
    }
}
