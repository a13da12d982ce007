/*
 * These tests check three things about speakers found on the LAN. A found speaker should reach the
 * JS side through LPDeviceManagerRN's device list and its LPDeviceListChangeNotify events. A
 * speaker that was sent the setAlexaAuthCode command before the tests should stay out of both. A
 * list request still unanswered when a speaker is selected should still be answered. The
 * @BeforeClass setup runs once, so all three tests share the same two speakers, and each test
 * first waits for WiimuUpnpDeviceManager to discover them.
 */
package com.velsanor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.facebook.react.bridge.Callback;
import com.velsanor.example.JsSide;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

public class SpeakerListTest extends JsSide {
    /**
     * The constants are JSON key-value fragments, so contains() on the serialized list or events
     * finds a device by IP without parsing.
     */
    private static final String LOUNGE = "\"ip\":\"127.0.0.10\"";
    private static final String OFFICE = "\"ip\":\"127.0.0.11\"";

    @BeforeClass
    public static void speakers() throws Exception {
        StandIns.speaker("127.0.0.10", "Lounge");
        StandIns.speaker("127.0.0.11", "Office");
        // Office's Alexa account is signed in
        new URL("http://127.0.0.11/httpapi.asp?command=setAlexaAuthCode:standin:http%3A%2F%2F127.0.0.1").openStream().close();
    }

    private String deviceList() throws Exception {
        // The list is the first callback argument; String.valueOf yields "null" rather than
        // throwing if it is missing.
        return String.valueOf(call("LPDeviceManagerRN", "LPGetDeviceList")[0]);
    }

    @Test
    public void foundSpeakerReachesJs() throws Exception {
        assertTrue(idleUntil(20, () -> events("LPDeviceListChangeNotify").toString().contains(LOUNGE)));
        assertTrue(deviceList().contains(LOUNGE));
    }

    @Test
    public void alexaSignedInSpeakerIsLeftOut() throws Exception {
        // It waits until both speakers are discovered, so Office's absence below cannot come from
        // it simply not being found yet.
        assertTrue(idleUntil(20, () -> known("127.0.0.10") && known("127.0.0.11")));
        String list = deviceList();
        assertTrue(list, list.contains(LOUNGE));
        assertFalse(list, list.contains(OFFICE));
        // The whole record of events sent to JS is searched, so no earlier change notification may
        // have carried Office either.
        assertFalse(events.toString(), events.toString().contains(OFFICE));
    }

    @Test
    public void choosingASpeakerWhileTheListIsPendingStillAnswersIt() throws Exception {
        assertTrue(idleUntil(20, () -> known("127.0.0.10")));
        // An AtomicReference holds the callback's arguments so the idleUntil lambda can see when
        // the answer has arrived.
        AtomicReference<Object[]> list = new AtomicReference<>();
        ((LPDeviceManagerRN) modules.get("LPDeviceManagerRN")).LPGetDeviceList((Callback) list::set);
        // The speaker is selected while the list request above has not been answered yet; only ip
        // and name are non-empty.
        call("LPDeviceManagerRN", "LPSetSelectedDevice", new JSONObject().put("ip", "127.0.0.10").put("uuid", "")
                .put("nativeUUID", "").put("ssid", "").put("alexa_ver", "").put("name", "Lounge"));
        assertTrue(idleUntil(10, () -> list.get() != null));
        assertTrue(String.valueOf(list.get()[0]).contains(LOUNGE));
    }

    /**
     * This scans every known device by the IP in its status and returns false when none matches.
     */
    private static boolean known(String ip) {
        for (DeviceItem item : WiimuUpnpDeviceManager.me().getAllDevices()) {
            if (ip.equals(item.getDevStatus().getIP())) return true;
        }
        return false;
    }
}
