// Stand-in for the React Native host class com.facebook.react.modules.core.DeviceEventManagerModule: only its JS
// module interface, through which native code sends events to JS.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
