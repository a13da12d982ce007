/*
 * These tests check app start-up under Robolectric: logging setup, the crash handler, the UPnP
 * service binding, the first device search, network availability and the start dialog. They also
 * check that MainActivity's network callback switches the periodic search, that recreating the
 * activity leaves the number of network callbacks unchanged, and that returning to the activity
 * restarts the search only after a long absence. app and activity come from JsSide.
 * HostApplication records each search's value in searches, which the tests read and clear.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.syvetix.DebugInfoItem;
import com.syvetix.PrintLogsUtil;
import com.velsanor.example.HostApplication;
import com.velsanor.example.JsSide;
import com.velsanor.utils.log.LogTagUtil;
import com.velsanor.utils.log.crashlog.CrashHandler;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

// MainActivity measures its time away with System.currentTimeMillis, which follows Robolectric's clock only in an
// instrumented class; the sandbox of its own also starts the app with fresh static state (logging set up once)
@Config(instrumentedPackages = "com.velsanor.MainActivity")
public class StartUpTest extends JsSide {

    @Test
    public void appAndActivityStart() {
        DebugInfoItem log = PrintLogsUtil.getDebugInfo();
        assertTrue(log.isbDebug() && log.isbWriteUserFilterLog());
        assertEquals(LogTagUtil.getTagsList(), log.getmTags());
        assertSame(CrashHandler.getInstance(), HostApplication.crashHandler);
        assertSame(HostApplication.upnpBinder, WiimuUpnpApplication.upnpservice);
        assertNotNull(WiimuUpnpApplication.upnpservice.getControlPoint());
        // Exactly one search was started, with value 1500.
        assertEquals(List.of(1500L), HostApplication.searches);
        assertTrue(MainApplication.Companion.isNetworkAvailable());

        // A dialog is showing once the activity has started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // MainActivity's network callback switches the periodic search off and on
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setDefaultNetworkActive(false);
        // With the default network inactive, the callback has switched searching off; making it
        // active switches it back on.
        assertFalse(app.enableSearchDevice());
        connectivity.setDefaultNetworkActive(true);
        assertTrue(app.enableSearchDevice());
    }

    @Test
    public void recreatedActivityLeavesOneNetworkCallback() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The count is taken before recreate, so an equal count afterwards means the old
        // activity's callback was removed.
        int callbacks = connectivity.getNetworkCallbacks().size();
        activity.recreate();
        assertEquals(callbacks, connectivity.getNetworkCallbacks().size());
    }

    @Test
    public void searchRestartsOnlyAfterTenMinutesAway() {
        // Search is marked running and the record cleared, so only searches caused by the returns
        // below are counted.
        MainApplication.Companion.setSearchRunning(true);
        HostApplication.searches.clear();
        // Nine minutes away starts nothing; eleven minutes starts one search with value 0, so the
        // threshold lies between them.
        awayFor(9);
        assertEquals(List.of(), HostApplication.searches);
        awayFor(11);
        assertEquals(List.of(0L), HostApplication.searches);
    }

    /**
     * This pauses and stops the activity, advances the main looper's clock by the given minutes,
     * then restarts and resumes it.
     */
    private void awayFor(int minutes) {
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        activity.restart().resume();
        // The 20 s idle lets any search posted on resume run before the test reads searches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }
}
