/*
 * Checks how the app's device list follows the speakers. Two speaker processes run for the whole
 * class, and each test has one of them listed through found, then stops searching or stops the
 * speaker and watches WiimuUpnpDeviceManager. ShortLived lowers the registration max age to 5 s so
 * one test can watch a speaker outlive it. The scan-history tests set the phone's Wi-Fi through
 * Robolectric shadows, write a history file for that SSID and run SearchOffLineDeviceThread until
 * stopWork. The last test also walks /proc/self/fd to be sure no open descriptor still refers to
 * the history file.
 */
package com.android.wiimu.onlineprotect;

import static com.android.wiimu.upnp.Sdk.await;
import static com.android.wiimu.upnp.Sdk.found;
import static com.android.wiimu.upnp.Sdk.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.wiimu.onlineprotect.entity.IPScanEntity;
import com.android.wiimu.onlineprotect.utils.IPScanUtils;
import com.android.wiimu.upnp.Sdk;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.velsanor.MainApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Keeping the speaker list in step with the speakers: the pinger keeps a reachable one (on loopback every address
 * answers), one that stops goes, one known from the scan history comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class OnlineDevicesTest {
    static final String PORCH = "127.0.0.5", GARAGE = "127.0.0.6";
    /**
     * garage is stopped inside speakerThatStopsLeavesTheList, so it is not running for any test
     * after that one.
     */
    static Process porch, garage;

    @BeforeClass
    public static void start() throws Exception {
        porch = Sdk.speaker(PORCH, "Porch");
        garage = Sdk.speaker(GARAGE, "Garage");
    }

    @AfterClass
    public static void stop() throws Exception {
        Sdk.stop(porch, garage);
    }

    /** An app that keeps found speakers registered for 5 s only, unless something renews them. */
    public static class ShortLived extends Sdk.Host {
        @Override
        public int getRegisterItemMaintainMaxAgeSeconds() {
            // Five seconds is a third of the 15 s the ping test sleeps, so the entry survives only
            // if something renews it.
            return 5;
        }
    }

    @Test
    @Config(application = ShortLived.class)
    public void pingKeepsAReachableSpeakerPastItsMaxAge() throws Exception {
        found(PORCH);
        MainApplication.instance.cancelSearch(); // no search renews it
        // Three max ages pass, and with searching cancelled only the pinger can keep the entry.
        Thread.sleep(15000);
        assertNotNull(WiimuUpnpDeviceManager.me().getDeviceItemByuuid(uuid(PORCH)));
    }

    @Test
    public void speakerThatStopsLeavesTheList() throws Exception {
        found(GARAGE);
        Sdk.stop(garage);
        // Passes once the entry is gone within 30 s; it fails if the speaker is still listed after
        // that.
        await("Garage gone", 30, () -> WiimuUpnpDeviceManager.me().getDeviceItemByuuid(uuid(GARAGE)) == null ? true : null);
    }

    @Test
    public void speakerOfTheScanHistoryIsFoundAgainThroughTheRouter() throws Exception {
        found(PORCH);
        MainApplication.instance.cancelSearch(); // no SSDP search: only the history brings it back
        Thread.sleep(4000); // the last search's answers come within its MX (3 s)
        // Removed by hand, so only the history scan can bring it back.
        MainApplication.instance.getWiimuUpnpBrowseListener().deviceRemove(uuid(PORCH));
        assertNull(WiimuUpnpDeviceManager.me().getDeviceItemByuuid(uuid(PORCH)));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The history below is written under this SSID, the network the phone is made to report
        // here.
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) MainApplication.instance.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // One history entry for Home, the speaker's address and uuid, ended by CRLF.
        IPScanUtils.writeHistoryData(new IPScanEntity(PORCH, uuid(PORCH)) + "\r\n", "Home");
        SearchOffLineDeviceThread scan = new SearchOffLineDeviceThread();
        scan.start();
        try {
            // found(PORCH) must give the speaker with its name again; the finally ends the thread
            // even when this fails.
            assertEquals("Porch", found(PORCH).getDevStatus().getDeviceName());
        } finally {
            scan.stopWork();
        }
    }

    @Test
    public void historyOfAnotherSubnetIsDroppedAndItsFileLeftClosed() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Office");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) MainApplication.instance.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The entry lies outside the phone's subnet, so the scan is expected to drop the history
        // file rather than search it.
        IPScanUtils.writeHistoryData(new IPScanEntity("127.0.1.5", uuid("127.0.1.5")) + "\r\n", "Office");
        // /proc/self/fd links resolve to canonical paths, so the prefix check below compares like
        // with like.
        String history = IPScanUtils.getIPScanFile("Office").getCanonicalPath();
        SearchOffLineDeviceThread scan = new SearchOffLineDeviceThread();
        scan.start();
        try {
            // Done once the history file no longer exists.
            await("the history dropped", 8, () -> new File(history).exists() ? null : true);
        } finally {
            scan.stopWork();
        }
        for (File fd : new File("/proc/self/fd").listFiles()) { // the scan read the history: no descriptor holds it still
            String target = "";
            try {
                // Each fd entry is a symbolic link to what that descriptor has open.
                target = Files.readSymbolicLink(fd.toPath()).toString();
            } catch (IOException e) {
                // closed meanwhile
            }
            // An empty target, left by a descriptor closed during the listing, never matches.
            assertFalse(target, target.startsWith(history));
        }
    }
}
