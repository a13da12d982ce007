package com.velsanor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's own native modules. LPDeviceManagerRN comes first: it hands the React context to the
 * managers the others use.
 */
class LPReactPackage : ReactPackage {
    /**
     * Module names from getName must be unique across all packages, or React Native rejects the
     * duplicate.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            LPDeviceManagerRN(reactContext),
            LPAlexaAccountRN(reactContext),
            LPNetworkObserverRN(reactContext),
            FeedBackRNManager(reactContext),
            LPContactManagerRN(reactContext)
        )

    /**
     * This package adds no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()
}
