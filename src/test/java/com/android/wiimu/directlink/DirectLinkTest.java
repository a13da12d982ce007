package com.android.wiimu.directlink;

import static com.android.wiimu.upnp.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.action.device.DeviceRequestAction;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.net.IOkHttpRequestCallback;
import com.android.wiimu.net.OkHttpResponseItem;
import com.android.wiimu.upnp.PhoneWifi;
import com.android.wiimu.upnp.Sdk;
import com.android.wiimu.utils.ByteIntConverter;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/**
 * Direct link (job 28): on a speaker's own hotspot the SDK reads its AP list, has it join a network and, once the
 * phone is back on that network, waits for the speaker to reappear there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class DirectLinkTest {
    /**
     * An address of its own, freed by stopSpeaker after each test.
     */
    static final String IP = "127.0.0.43";

    Process speaker;

    /** Each test has its speaker in setup mode, stopped afterwards so that its address is free again. */
    @Before
    public void speakerInSetupMode() throws Exception {
        speaker = StandIns.speaker(IP, "Study", Sdk.uuid(IP), "setup");
    }

    @After
    public void stopSpeaker() throws Exception {
        Sdk.stop(speaker);
    }

    @Test
    public void speakerJoinsTheNetworkAndReappears() {
        assertEquals("success", link(IP, "Home-WiFi", "secret"));
    }

    /**
     * On the hotspot of the speaker at ip, has it join the network ssid of its AP list; the phone then goes back to
     * that network. Gives the outcome: "success" once the speaker is back there, or "timeout".
     */
    public static String link(String ip, String ssid, String password) {
        return link(ip, ssid, password, ssid, 60);
    }

    /** As above, the phone going to the network phoneOn; the outcome within seconds. */
    static String link(String ip, String ssid, String password, String phoneOn, int seconds) {
        DeviceItem item = Sdk.found(ip);
        // The phone is put on the speaker's hotspot; isDirectLink is checked only after this.
        PhoneWifi.join("Speaker-" + ip, "00:22:6c:00:00:01", ip);
        DirectLinkImpl link = DirectLinkImpl.getInstance();
        assertTrue(link.isDirectLink());
        // One queue carries the AP list, the connect answer and the final outcome. Each is awaited
        // before the next request is sent, so they cannot mix.
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        link.getwlanApList(ip, new DeviceRequestAction.IWlanApListListener() {
            public void onFailed(Exception e) {
                outcome.add(e);
            }

            public void onSuccess(List<ApScanItem> apList) {
                outcome.add(apList);
            }
        });
        @SuppressWarnings("unchecked")
        ApScanItem ap = ((List<ApScanItem>) await("the AP list", 10, outcome::poll)).stream()
                .filter(a -> ssid.equals(ByteIntConverter.convertHex2GBK(a.SSID))).findAny().orElseThrow();
        // Only success is handled: a failed connect adds nothing, and the wait for "OK" runs out.
        link.connecttoWLAN(item, ap, password, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponseItem response) {
                outcome.add(new String(response.bytes));
            }
        });
        assertEquals("OK", await("the connect answer", 10, outcome::poll));
        PhoneWifi.join(phoneOn, "02:00:00:00:00:06", "127.0.0.1"); // the phone leaves the hotspot for that network
        link.getConnectStatus(new DirectLinkImpl.ICertifiedConnectionListener() {
            public void onSuccess() {
                outcome.add("success");
            }

            public void onTimeout() {
                outcome.add("timeout");
            }

            // A failure adds nothing, so only success or timeout ends the wait.
            public void onFailed() {
            }
        });
        return (String) await("the speaker back", seconds, outcome::poll);
    }

    @Test
    public void speakerJoinsAnOpenNetworkWithoutAPassword() {
        // Guest is open, so the password is empty.
        assertEquals("success", link(IP, "Guest", ""));
    }

    @Test
    public void watchForAPhoneThatGoesToAnotherNetworkTimesOut() {
        // The phone lands on Office, not on the network the speaker joined, so the SDK must report
        // the timeout within 75 s.
        assertEquals("timeout", link(IP, "Home-WiFi", "secret", "Office", 75));
    }
}
