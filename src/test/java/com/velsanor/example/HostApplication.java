package com.velsanor.example;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velsanor.MainApplication;

import org.robolectric.Robolectric;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the Android host for the console and the tests: it starts the bound UPnP service, which Robolectric leaves
 * unstarted, when the app binds it, notes each search start (its delay) and keeps the app's crash handler aside, as
 * that one ends the JVM.
 */
public class HostApplication extends MainApplication {
    public static IBinder upnpBinder;
    public static Thread.UncaughtExceptionHandler crashHandler;
    public static final List<Long> searches = new CopyOnWriteArrayList<>();
    private AndroidUpnpServiceImpl upnp;

    @Override
    public void onCreate() {
        searches.clear();
        super.onCreate();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        if (!service.getComponent().getClassName().equals(AndroidUpnpServiceImpl.class.getName())) {
            return super.bindService(service, connection, flags);
        }
        // at once, as Android would if it were idle: the registry listener hears every device the new stack finds
        upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
        upnpBinder = upnp.onBind(service);
        connection.onServiceConnected(service.getComponent(), upnpBinder);
        return true;
    }

    @Override
    public void startUpnpSearch(long delay) {
        searches.add(delay);
        super.startUpnpSearch(delay);
    }

    /** Robolectric calls it after each test: the search timer and the UPnP stack stop. */
    @Override
    public void onTerminate() {
        cancelSearch();
        if (upnp != null) upnp.onDestroy();
        super.onTerminate();
    }
}
