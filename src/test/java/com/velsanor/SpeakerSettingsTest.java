/*
 * These tests drive DeviceStatusHelper.INSTANCE against one speaker at 127.0.0.51. They check
 * time-zone sync, the update check, device info and starting a firmware update, then check that
 * the speaker's getStatusEx reply lands in the DeviceItemStatus model. study() waits for the
 * speaker to be discovered. answer() turns a callback-style helper call into a blocking result.
 * speakerSays() queries the speaker's httpapi directly, so the test can compare what the app set
 * or read with what the speaker reports. Within timeZoneStatusAndLanUpdate the order matters:
 * checkUpdate refreshes the status that later assertions read.
 */
package com.velsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemStatus;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.facebook.react.bridge.ReadableMap;
import com.velsanor.example.JsSide;
import com.velsanor.local.action.DeviceStatusHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.StandIns;

/** Job 24, the app's side: the speaker commands of DeviceStatusHelper (DeviceSettingAction) on a speaker on the LAN. */
public class SpeakerSettingsTest extends JsSide {
    private static final String IP = "127.0.0.51";

    @BeforeClass
    public static void speaker() throws Exception {
        StandIns.speaker(IP, "Study Room");
    }

    /**
     * This polls for up to 20 s and keeps the last device whose status IP matches. The idleUntil
     * result is ignored, so assertNotNull reports a missing speaker with a message instead of a
     * later NullPointerException.
     */
    private DeviceItem study() throws Exception {
        AtomicReference<DeviceItem> found = new AtomicReference<>();
        idleUntil(20, () -> {
            for (DeviceItem item : WiimuUpnpDeviceManager.me().getAllDevices()) {
                if (IP.equals(item.getDevStatus().getIP())) found.set(item);
            }
            return found.get() != null;
        });
        assertNotNull("speaker not found", found.get());
        return found.get();
    }

    /** Runs a DeviceStatusHelper call with a Callback, as the app's managers do, and returns its answer. */
    private static Object[] answer(Consumer<com.facebook.react.bridge.Callback> helperCall) throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // answer::set serves as the Callback, so the argument array passed to the callback is
        // stored whole.
        helperCall.accept(answer::set);
        // The test fails if no callback arrives within 15 s.
        assertTrue(idleUntil(15, () -> answer.get() != null));
        return answer.get();
    }

    /**
     * The command is put into the query string as given and the reply body is parsed as JSON;
     * try-with-resources closes the stream.
     */
    private static JSONObject speakerSays(String command) throws Exception {
        try (InputStream in = new URL("http://" + IP + "/httpapi.asp?command=" + command).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void timeZoneStatusAndLanUpdate() throws Exception {
        DeviceItem study = study();
        // The default zone is swapped only around the syncTimezone call and restored at once. The
        // test therefore relies on the helper reading the zone before the call returns.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // as DeviceMQTTManager.registerDevice does: the speaker's release (20240101) takes the DST-aware command
        DeviceStatusHelper.INSTANCE.syncTimezone(study);
        TimeZone.setDefault(zone);
        // This polls because the new zone reaches the speaker asynchronously; any exception while
        // reading counts as not yet.
        assertTrue(idleUntil(10, () -> {
            try {
                return speakerSays("getDebugInfo").getString("tzname").equals("Asia/Kolkata");
            } catch (Exception e) {
                return false;
            }
        }));
        // The status reports whole hours: 330 minutes / 60 truncates to 5, while getDebugInfo
        // keeps the full 330.
        assertEquals(5, speakerSays("getStatusEx").getInt("tz"));
        assertEquals(330, speakerSays("getDebugInfo").getInt("utcMinutes")); // setTimezoneEx takes minutes: +5:30

        // an update is there: the check reports the speaker's VersionUpdate
        assertArrayEquals(new Object[]{1, ""}, answer(cb -> DeviceStatusHelper.INSTANCE.checkUpdate(study, cb)));
        // The group name was copied into the model by the status that checkUpdate read.
        assertEquals("Study Room", study.getDevStatus().getGroupName()); // from the status the check read
        Object[] info = answer(cb -> DeviceStatusHelper.INSTANCE.getDeviceInfo(study, cb));
        // Answer codes differ by method. For getDeviceInfo, 0 means success. For checkUpdate, 1
        // means an update exists and 0 means none.
        assertEquals(0, info[0]);
        ReadableMap map = (ReadableMap) info[1];
        assertEquals("4.6.328000", map.getString("firmware"));
        assertEquals("Study Room", map.getArray("status").getMap(0).getString("name"));

        // startUpdate answers 0 with "OK" when an update is pending.
        assertArrayEquals(new Object[]{0, "OK"}, answer(cb -> DeviceStatusHelper.INSTANCE.startUpdate(study, cb)));
        // the speaker downloads, writes and reboots on the new firmware: nothing left to update
        assertTrue(idleUntil(20, () -> {
            try {
                // This polls checkUpdate until its first value is 0; exceptions count as not yet.
                return answer(cb -> DeviceStatusHelper.INSTANCE.checkUpdate(study, cb))[0].equals(0);
            } catch (Exception e) {
                return false;
            }
        }));
        // With nothing left to install, startUpdate answers 1 with "No update".
        assertArrayEquals(new Object[]{1, "No update"}, answer(cb -> DeviceStatusHelper.INSTANCE.startUpdate(study, cb)));
    }

    @Test
    public void statusJsonReadIntoTheDeviceModel() throws Exception {
        DeviceItem study = study();
        // checkUpdate runs only so the speaker's status is read into the model; its answer is
        // dropped.
        answer(cb -> DeviceStatusHelper.INSTANCE.checkUpdate(study, cb));
        DeviceItemStatus status = study.getDevStatus();
        JSONObject json = speakerSays("getStatusEx");
        assertEquals("Study Room", status.getDeviceName());
        assertEquals(IP, status.getIP());
        assertEquals(json.getString("uuid"), status.getUuid());
        assertEquals(json.getString("upnp_uuid"), status.getUpnp_uuid());
        assertEquals(json.getString("Release"), status.getRelease());
        assertEquals(json.getString("firmware"), status.getFirmware());
        assertEquals(json.getString("NewVer"), status.getNewVer());
        assertEquals(json.getInt("netstat"), status.getNetstat());
        // preset_key is kept one above the speaker's count
        assertEquals(json.getInt("preset_key") + 1, status.getPreset_key());
        // This is compared with a literal, not with the speaker's reply.
        assertEquals("", status.getPsk());
        // The cast makes both sides compare as int.
        assertEquals(json.getInt("AlexaStatus"), (int) status.getAlexaStatus());
    }
}
