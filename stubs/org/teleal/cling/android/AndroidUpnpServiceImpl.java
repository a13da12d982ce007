// Stand-in for the stock org.teleal.cling.android.AndroidUpnpServiceImpl (UPnP library 1.x, not served): an Android
// Service that runs the stand-in UPnP stack (jUPnP on loopback, see LoopbackConfiguration) while it is bound.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.LoopbackConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
    private static volatile Integer maxAgeSeconds;
    protected UpnpServiceImpl upnpService;

    /** Vendor addition: how long a found device stays registered without a new announcement (seconds). */
    public static void setMaxAgeSecons(int seconds) {
        maxAgeSeconds = seconds;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // maxAgeSeconds is read only here, so a later setMaxAgeSecons waits for the next onCreate.
        upnpService = new UpnpServiceImpl(new LoopbackConfiguration(maxAgeSeconds));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class LocalBinder extends Binder implements AndroidUpnpService {
        @Override
        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }

        @Override
        public Registry getRegistry() {
            return upnpService.getRegistry();
        }
    }
}
