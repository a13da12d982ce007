/*
 * Tests the contact-manager bridge against a cloud server process with one bridge: the handsets'
 * call logs grouped by day, deleting a log, adding and removing blocked numbers, and failure
 * answers. Before each test the phone is pointed at the cloud and kept signed in, and JS has
 * fetched the cloud device list so the bridge is known as the contact device; Cloud.reset clears
 * this afterwards. Answers are Object arrays whose first element is 0 on success and 1 on failure,
 * with JSON text in the second.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.velsanor.cloud.IOTLocalPreference;
import com.velsanor.example.Cloud;
import com.velsanor.example.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandIns;

/** Job 17 (call logs and block list): the bridge's handsets' calls and the account's blocked numbers in the cloud. */
public class CallLogsTest extends JsSide {
    private static final String IP = "127.0.0.71";
    private static String bridge;

    @BeforeClass
    public static void cloud() throws Exception {
        // StandIns.cloud returns the bridge's uid, used as deviceUid and to post handset calls.
        bridge = StandIns.cloud(IP, Cloud.DEFAULT_USER, "Hall");
    }

    /** The bridge's owner, signed in; JS has read the cloud device list, whose one bridge is the contact device. */
    @Before
    public void phone() throws Exception {
        Cloud.use(IP);
        Cloud.keepSignIn();
        call("LPDeviceManagerRN", "LPGetCloudDevicelist");
    }

    @After
    public void forget() {
        Cloud.reset();
    }

    /**
     * type sets the log kind that callLogs(type) later filters by; the other arguments give the
     * number, duration in seconds and local time.
     */
    private static void handsetCall(int type, String number, int seconds, String at) throws Exception {
        Cloud.handsetCall(IP, bridge, type, number, seconds, at);
    }

    private JSONArray callLogs(String type) throws Exception {
        // The type goes over as a string; any nonzero first element fails the test here.
        Object[] answer = call("LPContactManagerRN", "LPGetCallLogs", type);
        assertEquals(0, answer[0]);
        return new JSONArray(String.valueOf(answer[1]));
    }

    /** "date: number duration time, ..." of each group of the answer that holds a log of these numbers. */
    private static List<String> days(JSONArray groups, String numbers) throws Exception {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            StringBuilder day = new StringBuilder(groups.getJSONObject(i).getString("index") + ":");
            JSONArray logs = groups.getJSONObject(i).getJSONArray("data");
            for (int j = 0; j < logs.length(); j++) {
                JSONObject log = logs.getJSONObject(j);
                // The substring check against the space-joined numbers keeps logs posted by other
                // tests out of the result.
                if (!numbers.contains(log.getString("fieldValue"))) continue;
                day.append(" ").append(log.getString("displayName")).append(" ").append(log.getString("contactDuration"))
                        .append(" ").append(log.getString("contactTime"));
            }
            // A line still ending in ':' matched no log, so its group is dropped.
            if (!day.toString().endsWith(":")) days.add(day.toString());
        }
        return days;
    }

    private Object deleteLog(String id) throws Exception {
        JSONArray which = new JSONArray().put(new JSONObject().put("contactLogId", id).put("deviceUid", bridge));
        return call("LPContactManagerRN", "LPDeleteCallLogs", which)[0];
    }

    private Object[] blockList() throws Exception {
        return call("LPContactManagerRN", "LPGetBlockList");
    }

    @Test
    public void callLogsOfTheBridgeComeGroupedByDateNewestFirst() throws Exception {
        handsetCall(1, "13800138000", 3725, "2026-12-08T09:15");
        handsetCall(1, "02079460000", 42, "2026-12-10T18:40");
        handsetCall(2, "13912345678", 60, "2026-12-10T19:00");
        handsetCall(1, "13912345678", 7, "2026-12-10T08:05");
        // Later day first, and newest first within a day; 3725 s shows as 01:02:05 (1 h, 2 min, 5
        // s), 18:40 as 06:40 PM, and the type-2 call is absent from the type-1 list.
        assertEquals(List.of("2026/12/10: 02079460000 00:00:42 06:40 PM 13912345678 00:00:07 08:05 AM",
                "2026/12/08: 13800138000 01:02:05 09:15 AM"), days(callLogs("1"), "13800138000 02079460000 13912345678"));
    }

    @Test
    public void deletedCallLogIsGone() throws Exception {
        handsetCall(3, "+447700900123", 0, "2026-11-20T12:00");
        handsetCall(3, "+447700900999", 0, "2026-11-20T12:30");
        JSONArray logs = callLogs("3");
        String id = null;
        // Finds the log id of the first number; the other log of the same day must remain.
        for (int i = 0; i < logs.length(); i++) {
            JSONArray day = logs.getJSONObject(i).getJSONArray("data");
            for (int j = 0; j < day.length(); j++) {
                if (day.getJSONObject(j).getString("fieldValue").equals("+447700900123")) id = day.getJSONObject(j).getString("contactLogId");
            }
        }
        // deleteLog sends one entry holding the log id and the bridge's deviceUid.
        assertEquals(0, deleteLog(id));
        assertEquals(List.of("2026/11/20: +447700900999 00:00:00 12:30 PM"), days(callLogs("3"), "+447700900123 +447700900999"));
    }

    @Test
    public void blockedNumbersAreAddedAndDeleted() throws Exception {
        // A random user id and a fresh token give this test an empty block list whatever earlier
        // tests stored in the same cloud process.
        AuthorizationManager.userId = "amzn1.account.BLOCKS" + UUID.randomUUID();
        AuthorizationManager.accessToken = AuthorizationManager.freshToken();
        Cloud.keepSignIn(); // an account of its own
        // An empty list answers 0, "[]" and a third element that prints as empty.
        assertEquals("[0, [], ]", List.of(blockList()).toString());
        assertEquals(0, call("LPContactManagerRN", "LPAddBlockCall", new JSONArray("[\"13800138000\",\"+447700900123\"]"))[0]);
        assertEquals(0, call("LPContactManagerRN", "LPDeleteBlockCall", new JSONArray("[\"13800138000\"]"))[0]);
        Object[] list = blockList();
        assertEquals(0, list[0]);
        JSONArray numbers = new JSONArray(String.valueOf(list[1]));
        assertEquals(1, numbers.length());
        assertEquals("+447700900123", numbers.getJSONObject(0).getString("contactBlackId"));
        // the cloud's millisecond timestamp reaches JS whole
        assertTrue(Math.abs(numbers.getJSONObject(0).getLong("updateTimestamp") - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void callLogsAnswerFailureWhenTheExpiredTokenCannotBeRenewed() throws Exception {
        // With no LWA token and a save time 61 minutes back, the stored token is expired and
        // cannot be renewed.
        AuthorizationManager.accessToken = null; // signed out of Login with Amazon meanwhile
        IOTLocalPreference.Companion.setAccountSaveTime(System.currentTimeMillis() - 61 * 60_000L);
        assertEquals("[1, []]", List.of(call("LPContactManagerRN", "LPGetCallLogs", "1")).toString());
    }

    @Test
    public void deletesTheCloudRefusesAnswerFailure() throws Exception {
        // An unknown log id is refused by the cloud and answered with 1.
        assertEquals(1, deleteLog("no-such-log"));
        // Removing a number that was never blocked answers 1 with the message "code != 0".
        assertEquals(List.of(1, "code != 0"), List.of(call("LPContactManagerRN", "LPDeleteBlockCall", new JSONArray("[\"0000\"]"))));
    }
}
