/*
 * Tests send DeviceRequestAction's httpapi commands to two speaker processes started once for the
 * class. Each callback result goes onto a blocking queue that Sdk.await polls within a timeout.
 * The http helper turns any command's answer into a string, either the response body or the
 * exception's text, so every assertion compares strings. The grouping test undoes its group in
 * finally, so the shared speakers end it ungrouped whatever it asserted.
 */
package com.android.wiimu.action.device;

import static com.android.wiimu.upnp.Sdk.await;
import static com.android.wiimu.upnp.Sdk.found;
import static com.android.wiimu.upnp.Sdk.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.directlink.ApScanItem;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemStatus;
import com.android.wiimu.net.IOkHttpRequestCallback;
import com.android.wiimu.net.OkHttpResponseItem;
import com.android.wiimu.upnp.Sdk;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.android.wiimu.utils.ByteIntConverter;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** The speakers' httpapi commands through DeviceRequestAction, and a multiroom group as the SDK then sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class DeviceRequestActionTest {
    /**
     * Each test finds a speaker's DeviceItem by one of these addresses, and Sdk.uuid gives the
     * UPnP uuid that speaker announces.
     */
    static final String ATTIC = "127.0.0.7", HALL = "127.0.0.8";
    /**
     * Started once in start and stopped in stop, so a name or group change made by one test is
     * still there for the tests after it.
     */
    static Process attic, hall;
    /**
     * getInstance returns the action's shared instance, so every test object holds that same
     * instance.
     */
    final DeviceRequestAction action = DeviceRequestAction.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        attic = Sdk.speaker(ATTIC, "Attic");
        hall = Sdk.speaker(HALL, "Hall");
    }

    @AfterClass
    public static void stop() throws Exception {
        Sdk.stop(attic, hall);
    }

    @Test
    public void statusNameAndWlanCommandsReachTheSpeaker() {
        DeviceItem item = found(ATTIC);
        // The rename runs first so that the status read back has to carry the new name.
        assertEquals("OK", http(cb -> action.setDeviceName(ATTIC, "Attic Loft", cb)));
        // The listeners put either the value or the Throwable on this queue, so a failure makes
        // the cast below throw instead of waiting out the timeout. The status is taken off before
        // the AP list is asked, so the queue can be reused.
        LinkedBlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        action.getStatusEx(item, new DeviceRequestAction.IDeviceItemStatusListener() {
            public void onSuccess(DeviceItemStatus status) { answer.add(status); }
            public void onFailed(Throwable e) { answer.add(e); }
        });
        DeviceItemStatus status = (DeviceItemStatus) await("status", 15, answer::poll);
        // getStatusEx stores the parsed status on the DeviceItem it was given, so the object
        // returned and getDevStatus are the same one.
        assertSame(status, item.getDevStatus());
        assertEquals("Attic Loft " + ATTIC + " 4.6.328000", status.getDeviceName() + " " + status.getIP() + " " + status.getFirmware());
        action.getwlanApList(ATTIC, new DeviceRequestAction.IWlanApListListener() {
            public void onSuccess(List<ApScanItem> apList) { answer.add(apList); }
            public void onFailed(Exception e) { answer.add(e); }
        });
        // SSIDs arrive hex-encoded and are decoded before the comparison; orElseThrow fails the
        // test when no Guest entry is listed.
        ApScanItem guest = ((List<?>) await("AP list", 15, answer::poll)).stream().map(ApScanItem.class::cast)
                .filter(ap -> ByteIntConverter.convertHex2GBK(ap.SSID).equals("Guest")).findAny().orElseThrow();
        // The SSID goes back still hex-encoded, with the channel, auth and encryption fields taken
        // from the scan entry and an empty pwd field.
        assertEquals("OK", http(cb -> action.connecttoWLAN(ATTIC, "wlanConnectApEx:ssid=" + guest.SSID + ":ch=" + guest.Channel
                + ":auth=" + guest.Auth + ":encry=" + guest.Encry + ":pwd=:chext=1", cb)));
    }

    @Test
    public void groupedSpeakerIsFoundAgainAsASlave() {
        DeviceItem master = found(ATTIC), slave = found(HALL);
        try {
            assertEquals("OK", http(cb -> action.group(slave, master, cb)));
            // the slave answers before it has joined its master, as a speaker does: the master's list is asked again until it has
            List<DeviceItem> slaves = await("Hall in the slave list", 15, () -> {
                LinkedBlockingQueue<List<DeviceItem>> answer = new LinkedBlockingQueue<>();
                action.getSlaveList(master, new DeviceRequestAction.ISlaveDevicesRequest() {
                    public void onSuccess(List<DeviceItem> devices) { answer.add(devices); }
                    public void onFailure(Throwable e) { }
                });
                // Each try sends a new request. An empty list becomes null, so the outer await
                // tries again until Hall is listed or 15 s pass.
                List<DeviceItem> list = await("slave list", 15, answer::poll);
                return list.isEmpty() ? null : list;
            });
            assertEquals(uuid(HALL), slaves.get(0).getUpnp_uuid());
            // the registry drops both speakers and the search finds them again, reading their GetControlDeviceInfo
            WiimuUpnpApplication.instance.removeAndrefreshDevices();
            await("Hall as a slave", 30, () -> {
                DeviceItem hall = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(uuid(HALL));
                // Returning null until Hall's pending-slave state is Slave keeps the outer await
                // polling after the devices are found again.
                return hall != null && hall.getPendSlave().equals(DeviceItem.IPendingSlave.Slave) ? hall : null;
            });
            assertFalse(WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems().contains(found(HALL)));
            assertSame(DeviceItem.IPendingSlave.Master, found(ATTIC).getPendSlave());
        } finally {
            // Runs in finally so the speakers are ungrouped for later tests even when an assertion
            // failed. Its answer is not checked.
            http(cb -> action.setUnGroup(master, cb));
        }
    }

    /** The body of the speaker's answer to a command sent with callback cb. */
    static String http(Consumer<IOkHttpRequestCallback> command) {
        LinkedBlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        command.accept(new IOkHttpRequestCallback() {
            public void onSuccess(OkHttpResponseItem item) { answer.add(new String(item.bytes)); }
            public void onFailure(Exception e) { answer.add(e); }
        });
        // The cast to Object picks valueOf(Object), so an exception shows as its toString, for
        // example "java.lang.Exception: okhttp response body could not be read".
        return String.valueOf((Object) await("HTTP answer", 15, answer::poll));
    }

    /**
     * A separate address, so the scripted process does not collide with the two shared speakers.
     */
    static final String DEN = "127.0.0.172";

    @Test
    public void answerCutShortIsAFailure() throws Exception {
        // The scripted process cuts its answer to setDeviceName short, so the SDK cannot read the
        // body.
        Process den = StandIns.standIn("standin.httpapi.ScriptedHttpApi", DEN, "setDeviceName=<cut>");
        try {
            assertEquals("java.lang.Exception: okhttp response body could not be read", http(cb -> action.setDeviceName(DEN, "Den", cb)));
        } finally {
            // Stopped in finally so the address is free again even if the assertion failed.
            StandIns.stop(den);
        }
    }
}
