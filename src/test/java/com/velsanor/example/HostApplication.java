package com.velsanor.example;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.velsanor.MainApplication;
import com.velsanor.alexa.ui.AlexaLoginActivity;
import com.velsanor.lwa.LWAService;

import org.robolectric.Robolectric;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the Android host for the console and the tests: it starts the bound UPnP service and the LWA token refresh
 * service, which Robolectric leaves unstarted, when the app binds them, and the Alexa sign-in screen the app opens, notes each search start (its delay) and keeps
 * the app's crash handler aside, as that one ends the JVM.
 */
public class HostApplication extends MainApplication {
    public static IBinder upnpBinder;
    public static Thread.UncaughtExceptionHandler crashHandler;
    public static final List<Long> searches = new CopyOnWriteArrayList<>();
    private AndroidUpnpServiceImpl upnp;
    /** The token refresh service, once the app binds it. */
    public static LWAService lwaService;
    /** The Alexa sign-in screen the app opened last. */
    public static volatile AlexaLoginActivity alexaLogin;

    @Override
    public void onCreate() {
        // searches is static and outlives each app, so it is emptied here and every test sees only
        // its own search starts.
        searches.clear();
        // a device has its ANDROID_ID from the start (Robolectric leaves it unset)
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a3c9b7d2468");
        super.onCreate();
        // Read after super.onCreate(), so the handler kept is the one the app installed, then
        // removed so an uncaught exception fails the test instead of ending the JVM.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Only explicit intents are handled: getComponent() is read without a null check.
        if (service.getComponent().getClassName().equals(LWAService.class.getName())) {
            // created and bound at once as Android would, onBind once per service (extras make no other intent); it
            // hands back no binder, so no connection is made
            if (lwaService == null) {
                // lwaService is static, so a second bind finds it set, creates nothing and still
                // reports success.
                lwaService = Robolectric.setupService(LWAService.class);
                IBinder binder = lwaService.onBind(service);
                if (binder != null) connection.onServiceConnected(service.getComponent(), binder);
            }
            return true;
        }
        // Every other service goes to Robolectric's own bindService.
        if (!service.getComponent().getClassName().equals(AndroidUpnpServiceImpl.class.getName())) {
            return super.bindService(service, connection, flags);
        }
        // at once, as Android would if it were idle: the registry listener hears every device the new stack finds
        upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
        // Kept static so tests reach the UPnP stack without going through the app.
        upnpBinder = upnp.onBind(service);
        connection.onServiceConnected(service.getComponent(), upnpBinder);
        return true;
    }

    /**
     * Robolectric records an activity start and starts nothing: the Alexa sign-in screen the app opens from a non-UI
     * thread is created and resumed on the main looper, as Android would.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlexaLoginActivity.class.getName())) {
            // Cleared before the post, so a waiter sees null until the new screen exists rather
            // than the one opened before.
            alexaLogin = null;
            // The screen exists only once the main looper runs this post, for example inside
            // idleUntil.
            new Handler(Looper.getMainLooper()).post(() -> alexaLogin = Robolectric.buildActivity(AlexaLoginActivity.class, intent).setup().get());
        }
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
        if (lwaService != null) lwaService.onDestroy();
        // Reset so the next test's bind sets up a fresh service.
        lwaService = null;
        alexaLogin = null;
        super.onTerminate();
    }
}
