package com.android.wiimu.softlink;

import static com.android.wiimu.upnp.Sdk.await;
import static org.junit.Assert.assertEquals;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.softlink.modle.ApScanItem;
import com.android.wiimu.softlink.presenter.SoftlinkBase;
import com.android.wiimu.softlink.presenter.SoftlinkPresenter;
import com.android.wiimu.upnp.PhoneWifi;
import com.android.wiimu.upnp.Sdk;
import com.android.wiimu.utils.ByteIntConverter;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/**
 * Wi-Fi setup in AP mode (job 27): the phone is on a speaker's hotspot, the SDK finds the speaker there (its IP is the
 * DHCP gateway), reads its AP list over plain HTTP and has it join a network, then waits for it to come back online.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class SoftlinkTest {
    /**
     * Receives either a DeviceItem or what went wrong, so each await takes the next outcome,
     * whatever its type.
     */
    final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();

    /** On the hotspot of a speaker in setup mode at ip: the speaker the SDK found there and the Home-WiFi of its AP list. */
    public static ApScanItem onHotspot(String ip, BlockingQueue<Object> outcome) {
        // The hotspot is named "Speaker-" plus the IP, and the speaker is its gateway.
        PhoneWifi.join("Speaker-" + ip, "02:00:00:00:00:01", ip);
        SoftlinkBase.init(WiimuUpnpApplication.instance);
        // Hotspots are recognised by this name prefix.
        SoftlinkPresenter.setSSID(new String[]{"Speaker-"});
        SoftlinkPresenter.isZentaLia(WiimuUpnpApplication.instance, new SoftlinkPresenter.IWiFiListener() {
            public void wifiError() {
                outcome.add("wifi error");
            }

            public void wifiCorrect(DeviceItem item) {
                outcome.add(item);
            }

            public void timeout() {
                outcome.add("search timeout");
            }
        });
        // If an error string comes first, the cast fails and so does the test.
        DeviceItem speaker = (DeviceItem) await("the speaker on its hotspot", 30, outcome::poll);
        // Netstat 0 while the speaker is still in setup mode on its own hotspot.
        assertEquals(Sdk.uuid(ip) + " " + ip + " 0", speaker.getUpnp_uuid() + " " + speaker.getDevStatus().getIP() + " "
                + speaker.getDevStatus().getNetstat());
        BlockingQueue<List<ApScanItem>> aps = new LinkedBlockingQueue<>();
        SoftlinkPresenter.getApList(new SoftlinkPresenter.IAplistListener() {
            public void onFailed(Exception e) {
                // A failure leaves aps empty, so the AP-list wait below runs out. The exception
                // stays in outcome.
                outcome.add(e);
            }

            public void onSuccess(List<ApScanItem> items) {
                aps.add(items);
            }
        });
        // SSIDs are compared only after convertHex2GBK.
        return await("the AP list", 10, aps::poll).stream().filter(ap -> "Home-WiFi".equals(ByteIntConverter.convertHex2GBK(ap.SSID)))
                .findAny().orElseThrow();
    }

    /** Has the speaker join ap: the SDK's outcome (the DeviceItem back online, or what went wrong) goes to outcome. */
    public static void connect(ApScanItem ap, String password, BlockingQueue<Object> outcome) {
        SoftlinkPresenter.connectAp(password, ap, new SoftlinkPresenter.IConnectListener() {
            public void connectFailure() {
                outcome.add("connect failure");
            }

            public void connectTimeout() {
                outcome.add("connect timeout");
            }

            public void connectSuccess(DeviceItem item) {
                outcome.add(item);
            }
        });
    }

    @Test
    public void speakerJoinsTheNetworkItWasGiven() throws Exception {
        String ip = "127.0.0.41";
        Process speaker = StandIns.speaker(ip, "Loft", Sdk.uuid(ip), "setup");
        try {
            connect(onHotspot(ip, outcome), "secret", outcome);
            DeviceItem online = (DeviceItem) await("the speaker online", 60, outcome::poll);
            // Same uuid as before, now with netstat 2.
            assertEquals(Sdk.uuid(ip) + " 2", online.getUpnp_uuid() + " " + online.getDevStatus().getNetstat());
        } finally {
            Sdk.stop(speaker);
        }
    }

    @Test
    public void speakerThatNeverJoinsTimesOut() throws Exception {
        String ip = "127.0.0.42";
        Process speaker = StandIns.speaker(ip, "Porch", Sdk.uuid(ip), "setup");
        try {
            connect(onHotspot(ip, outcome), "", outcome); // no password for a WPA2 network: the speaker stays in setup mode
            // The wait is long, so the SDK's own connect timeout, not the await, ends it.
            assertEquals("connect timeout", await("the outcome", 135, outcome::poll));
        } finally {
            Sdk.stop(speaker);
        }
    }
}
