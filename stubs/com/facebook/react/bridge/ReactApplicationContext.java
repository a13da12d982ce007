// Stand-in for the React Native host class com.facebook.react.bridge.ReactApplicationContext: a real Context (the
// application's) with the host's lifecycle listeners, current activity and JS event emitter. The JS side (the
// console or a test) attaches with setJSEventListener and drives the host with onHostResume/Pause/Destroy.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.concurrent.CopyOnWriteArraySet;

public class ReactApplicationContext extends ContextWrapper {
    private final CopyOnWriteArraySet<LifecycleEventListener> listeners = new CopyOnWriteArraySet<>();
    private volatile RCTDeviceEventEmitter jsListener;
    private final RCTDeviceEventEmitter emitter = (name, data) -> {
        RCTDeviceEventEmitter js = jsListener;
        if (js != null) js.emit(name, data);
    };
    private volatile Activity currentActivity;
    private volatile boolean resumed;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /** The JS side: every event emitted to JS goes to it. While none is set, no JS instance is active. */
    public void setJSEventListener(RCTDeviceEventEmitter listener) {
        jsListener = listener;
    }

    public boolean hasActiveCatalystInstance() {
        return jsListener != null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // Only RCTDeviceEventEmitter can be asked for; any other module type throws
        // ClassCastException here, where React Native gives a proxy for each type.
        return type.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** A listener added while the host is resumed hears onHostResume at once. */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        listeners.add(listener);
        if (resumed) listener.onHostResume();
    }

    /** The host's activity came to the front: it becomes the current activity. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        for (LifecycleEventListener l : listeners) l.onHostResume();
    }

    public void onHostPause() {
        resumed = false;
        for (LifecycleEventListener l : listeners) l.onHostPause();
    }

    public void onHostDestroy() {
        resumed = false;
        for (LifecycleEventListener l : listeners) l.onHostDestroy();
        currentActivity = null;
    }
}
