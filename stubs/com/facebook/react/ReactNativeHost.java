// Stand-in for the React Native host class com.facebook.react.ReactNativeHost: what the app tells the host (its
// packages, bundle entry, developer support). The JS side takes the native modules from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    /** The app passes itself; the stand-in host needs nothing from it. */
    protected ReactNativeHost(Application application) {
    }

    public abstract boolean getUseDeveloperSupport();

    public abstract List<ReactPackage> getPackages();

    public String getJSMainModuleName() {
        return "index";
    }
}
