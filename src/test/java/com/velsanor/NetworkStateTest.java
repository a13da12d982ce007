/*
 * Checks how LPNetworkObserverRN reports connectivity, using Robolectric's shadow
 * ConnectivityManager. state() first gives each registered NetworkCallback to the change passed
 * in, so a test can play onAvailable or onLost to the app. It then reads the current state, where
 * 1 means online and 0 offline. Each test also checks, in order, the LPNetworkStateChangeNotify
 * events those changes sent.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;

import com.velsanor.example.JsSide;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;
import java.util.function.Consumer;

public class NetworkStateTest extends JsSide {
    /**
     * A network object the tests announce and then lose besides the default network.
     */
    private final Network mobile = ShadowNetwork.newInstance(9);

    private ShadowConnectivityManager connectivity() {
        return shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    private Object state(Consumer<NetworkCallback> change) throws Exception {
        // Every callback the app registered receives the same change before the state is read.
        for (NetworkCallback callback : connectivity().getNetworkCallbacks()) change.accept(callback);
        return call("LPNetworkObserverRN", "LPCurrentNetworkState")[0];
    }

    @Test
    public void stateAndEventFollowTheDefaultNetwork() throws Exception {
        assertEquals(1, state(c -> { }));
        connectivity().setDefaultNetworkActive(false);
        assertEquals(0, state(c -> { }));
        connectivity().setDefaultNetworkActive(true);
        assertEquals(1, state(c -> { }));
        // Only the two changes send events; the first read of 1 sends none.
        assertEquals(List.of("0", "1"), events("LPNetworkStateChangeNotify"));
    }

    @Test
    public void losingAnotherNetworkStaysOnline() throws Exception {
        connectivity().setDefaultNetworkActive(true); // as Android tells a new callback of the networks up
        assertEquals(1, state(c -> c.onAvailable(mobile)));
        assertEquals(1, state(c -> c.onLost(mobile)));
        connectivity().setDefaultNetworkActive(false);
        assertEquals(0, state(c -> { }));
        // Losing the mobile network while the default network is up still reports 1. Only the
        // default network going down reports 0.
        assertEquals(List.of("1", "1", "1", "0"), events("LPNetworkStateChangeNotify"));
    }

    @Test
    public void losingTheLastNetworkGoesOfflineWhateverTheRadio() throws Exception {
        Network wifi = app.getSystemService(ConnectivityManager.class).getActiveNetwork();
        connectivity().setActiveNetworkInfo(null); // no network left, the radio still counts as active
        // With no network info left, losing the active network gives 0 and one event.
        assertEquals(0, state(c -> c.onLost(wifi)));
        assertEquals(List.of("0"), events("LPNetworkStateChangeNotify"));
    }
}
