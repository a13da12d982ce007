/*
 * Checks the cloud device list, selection, handset paging, renaming and deletion of
 * LPDeviceManagerRN against local cloud servers. Each test calls cloud() with an address of its
 * own choosing. Tests that delete the bridge use their own addresses, so the shared one keeps its
 * bridge. Most tests then sign in and wait for the shadow, and cloudList() asks the server
 * directly to confirm what the cloud holds. Two tests swap RxJava's io scheduler for a
 * TestScheduler to drive long waits, and forget() undoes that along with the cloud state.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.facebook.react.bridge.Callback;
import com.velsanor.example.Cloud;
import com.velsanor.example.JsSide;
import com.velsanor.utils.JsonConvert;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/** Jobs 3 (cloud devices), 4 (remove one), 8 (rename) and 9 (page a handset) through the cloud stand-in's bridge. */
public class CloudDevicesTest extends JsSide {
    /**
     * Maps a server address to the bridge id StandIns.cloud returned, so a second test using the
     * same address reuses the running server and its bridge.
     */
    private static final Map<String, String> BRIDGES = new ConcurrentHashMap<>();
    private String ip;
    private String bridge;

    /** The cloud stand-in at ip (started once) with its bridge "Desk"; the app is pointed at it. */
    private void cloud(String ip) throws Exception {
        this.ip = ip;
        bridge = BRIDGES.get(ip);
        // A server is started only when its address has no cached bridge yet.
        if (bridge == null) BRIDGES.put(ip, bridge = StandIns.cloud(ip, Cloud.DEFAULT_USER, "Desk"));
        Cloud.use(ip);
    }

    /** Signs in and waits until the bridge's shadow (its handsets) has reached JS. */
    private void signedInWithShadow() throws Exception {
        assertEquals(0, call("LPAlexaAccountRN", "LPAlexaSignIn", "")[0]);
        assertTrue(Cloud.awaitShadow(this, () -> events("LPCloudDeviceListChangeNotify").toString().contains("\"deviceType\":\"handset\"")));
    }

    private String cloudList() throws Exception {
        // Sends the request with the app's current access token but outside the app, so assertions
        // see the server's own view of the account's devices.
        return Cloud.post(ip, "/device/list", AuthorizationManager.accessToken, "{\"deviceGroupName\":\"DEVICE\"}");
    }

    @After
    public void forget() {
        Cloud.reset();
        // Restores RxJava's default schedulers after tests that installed a TestScheduler, so
        // later tests run on real time.
        RxJavaPlugins.reset();
    }

    @Test
    public void cloudDevicesListAndSelect() throws Exception {
        cloud("127.0.0.61");
        signedInWithShadow();
        String list = String.valueOf(call("LPDeviceManagerRN", "LPGetCloudDevicelist")[0]);
        assertTrue(list, list.contains("\"deviceUid\":\"" + bridge + "\"") && list.contains("\"connect_status\":\"online\""));
        // the only bridge is the current one
        assertTrue(events("LPCurrentDeviceChangeNotify").toString().contains(bridge));
        assertTrue(String.valueOf(call("LPDeviceManagerRN", "LPCurrentCloudDevice")[0]).contains(bridge));
        // The changed deviceName in the next answer shows that the selection keeps the name from
        // the map JS passed.
        call("LPDeviceManagerRN", "LPSetSelectedCloudDevice", new JSONObject().put("deviceUid", bridge).put("deviceName", "Desk (selected)"));
        assertTrue(String.valueOf(call("LPDeviceManagerRN", "LPCurrentCloudDevice")[0]).contains("Desk (selected)"));
    }

    @Test
    public void pagerStartsAndStops() throws Exception {
        cloud("127.0.0.61");
        signedInWithShadow();
        assertEquals(0, call("LPDeviceManagerRN", "LPStartPagerDevice", "1", "handset")[0]);
        // The start's 0 is already the first pager event when the call answers. The stop's 1 comes
        // later, so it is polled.
        assertEquals("[0]", events("LPHandsetPagerStatusNotify").subList(0, 1).toString());
        assertEquals(0, call("LPDeviceManagerRN", "LPStopPagerDevice", "1", "handset")[0]);
        assertTrue(events.toString(), idleUntil(10, () -> events("LPHandsetPagerStatusNotify").contains("1")));
    }

    @Test
    public void renameBridgeAndHandset() throws Exception {
        cloud("127.0.0.61");
        signedInWithShadow();
        // The bridge's new name is checked on the server, and the handset's new name is checked in
        // a later list event.
        assertEquals("0", call("LPDeviceManagerRN", "LPIoTRenameDevice", "0", "bridge", "Study")[0]);
        assertTrue(idleUntil(10, () -> {
            try {
                return cloudList().contains("\"deviceName\":\"Study\"");
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("0", call("LPDeviceManagerRN", "LPIoTRenameDevice", "2", "handset", "Kitchen phone")[0]);
        assertTrue(events.toString(), idleUntil(10, () -> events("LPCloudDeviceListChangeNotify").toString().contains("Kitchen phone")));
    }

    @Test
    public void deleteGoesThroughMqttThenTheCloud() throws Exception {
        // This test uses its own server, so deleting the bridge leaves the others' bridge in
        // place.
        cloud("127.0.0.62");
        signedInWithShadow();
        assertTrue(cloudList().contains(bridge));
        assertEquals(0, call("LPDeviceManagerRN", "LPDeleteCloudDevice", new JSONObject().put("deviceUid", bridge).put("activationCode", "x"))[0]);
        // The bridge is already gone from the server when the call has answered, so the cloud
        // delete finishes before the answer.
        assertFalse(cloudList().contains(bridge));
        // The newest list event must no longer include the bridge.
        String last = events("LPCloudDeviceListChangeNotify").get(events("LPCloudDeviceListChangeNotify").size() - 1);
        assertFalse(last, last.contains(bridge));
    }

    @Test
    public void withMqttDownDeleteGoesToTheCloudAfter75s() throws Exception {
        cloud("127.0.0.63");
        // This test never calls LPAlexaSignIn or waits for the shadow, which is how it runs with
        // MQTT down, as its name states.
        Cloud.keepSignIn();
        TestScheduler clock = new TestScheduler();
        // Each io scheduler RxJava hands out becomes the test clock, so the delete's wait moves
        // only when advanceTimeBy is called.
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        ((LPDeviceManagerRN) modules.get("LPDeviceManagerRN")).LPDeleteCloudDevice(
                JsonConvert.INSTANCE.jsonObjectToWritableMap(new JSONObject().put("deviceUid", bridge)), (Callback) answer::set);
        // At 70 s nothing has happened: there is no answer and the bridge is still on the server.
        // Five more seconds reach 75 s, after which the delete goes to the cloud and answers 0.
        clock.advanceTimeBy(70, TimeUnit.SECONDS);
        idleUntil(2, () -> answer.get() != null);
        assertNull(answer.get());
        assertTrue(cloudList().contains(bridge));
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertTrue(idleUntil(10, () -> answer.get() != null));
        assertEquals(0, answer.get()[0]);
        assertFalse(cloudList().contains(bridge));
    }

    @Test
    public void deviceGoneFromTheCloudLeavesTheList() throws Exception {
        cloud("127.0.0.64");
        Cloud.keepSignIn();
        assertTrue(String.valueOf(call("LPDeviceManagerRN", "LPGetCloudDevicelist")[0]).contains(bridge));
        // another phone of the account removes the bridge
        Cloud.post(ip, "/device/delete", AuthorizationManager.accessToken, "{\"deviceUid\":\"" + bridge + "\"}");
        // The next list call finds the bridge gone, answers an empty array and sends a list event
        // with empty devices.
        assertEquals("[]", String.valueOf(call("LPDeviceManagerRN", "LPGetCloudDevicelist")[0]));
        String last = events("LPCloudDeviceListChangeNotify").get(events("LPCloudDeviceListChangeNotify").size() - 1);
        assertEquals("{\"devices\":[]}", last);
    }
}
