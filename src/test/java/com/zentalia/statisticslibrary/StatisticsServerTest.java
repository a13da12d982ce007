/*
 * Runs the statistics library as the app starts it, against a statistics server and an S3 server
 * started as separate processes, and checks what they received. servers() starts both and puts
 * their URLs and the app key into StatisticsHost.settings before the first test's application is
 * created; StatisticsHost writes them into the library's config, and registered() then waits until
 * registration brought back the allowed levels. Each test calls StatisticConfigure's static
 * methods and reads the server's /received list, filtered by kind and by this device's uuid.
 * JsSide's idleUntil runs the main looper so delayed and periodic tasks come due.
 */
package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsanor.example.JsSide;
import com.velsanor.example.StatisticsHost;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.MessageStatistic;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import standin.StandIns;

/** Job 32: the app starts the statistics library against the statistics and S3 stand-ins. */
@Config(application = StatisticsHost.class)
public class StatisticsServerTest extends JsSide {
    /**
     * The servers use separate loopback addresses; NOBODY points at port 9 on a third address
     * where no test starts a server, so requests to it fail.
     */
    static final String STATS = "http://127.0.0.31", S3 = "http://127.0.0.32", NOBODY = "http://127.0.0.33:9";
    static Process statistics, s3;
    String uuid;

    @BeforeClass
    public static void servers() throws Exception {
        s3 = StandIns.standIn("standin.s3.S3StandIn", "127.0.0.32");
        // The statistics server is given the S3 URL as its argument.
        statistics = StandIns.standIn("standin.statistics.StatisticsStandIn", "127.0.0.31", S3);
        // These must be set before any application is created in this class, since StatisticsHost
        // reads them in onCreate.
        StatisticsHost.settings.put(Constants.serverUrl, STATS);
        StatisticsHost.settings.put(Constants.s3Endpoint, S3);
        StatisticsHost.settings.put(Constants.appKey, "key-32");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Clearing the settings keeps later test classes using StatisticsHost from starting with
        // these URLs.
        StatisticsHost.settings.clear();
        for (Process p : new Process[]{statistics, s3}) StandIns.stop(p);
    }

    @Before
    public void registered() throws Exception {
        // The uuid is read before any assertion so received() can pick this device's entries out
        // of lists that span every test in the class.
        uuid = ToolUtils.getString(app, Constants.uuidKey, "");
        // MainApplication started the library: the device is registered and the allowed levels came back
        assertTrue(idleUntil(15, () -> ToolUtils.getAppLevels(app) != null));
    }

    @Test
    public void eventsStepsAndALogReachTheServers() throws Exception {
        // Registration sent the app key seeded in servers(), and the level list the server
        // answered with was saved as needLevel.
        JSONObject device = received(STATS, "device").get(0).getJSONObject("body");
        assertEquals("key-32", device.getString("appKey"));
        assertEquals("[\"INFO\",\"WARNING\",\"ERROR\"]", ToolUtils.getString(app, Constants.needLevel, ""));

        Map<String, String> data = new HashMap<>();
        data.put("deviceID", "dev-7");
        // The deviceID in the event data is expected to come back on the event as deviceUid too.
        StatisticConfigure.addEvent("INFO", "openSettings", data);
        StatisticConfigure.addBLEConnectAction(ble("startSearch"));
        StatisticConfigure.addBLEConnectAction(ble("writeWifi"));
        // The success event reports the BLE steps stored so far; its module is the latest step,
        // writeWifi.
        StatisticConfigure.addEvent("INFO", Constants.bleConnectSuccess, null);
        StatisticConfigure.addDirectLinkAction(direct("startConnectDirect"));
        StatisticConfigure.addDirectLinkAction(direct("connectAP"));
        MessageStatistic found = new MessageStatistic();
        found.setKey(Constants.bpSsdpFound);
        found.setValue("127.0.0.2");
        // The SSDP-found message becomes a third step whose payload is its value, and the report's
        // module.
        StatisticConfigure.postMessage(found);
        StatisticConfigure.addEvent("INFO", Constants.directLinkSuccess, null);
        // Three events are awaited: openSettings and the two success reports.
        assertTrue(idleUntil(15, () -> events().size() >= 3));

        JSONObject open = event("openSettings");
        assertEquals("dev-7", open.getString("deviceUid"));
        assertEquals("dev-7", open.getJSONObject("data").getString("deviceID"));
        JSONObject bleDone = event(Constants.bleConnectSuccess);
        assertEquals("writeWifi", bleDone.getString("module"));
        // the start step clears what an earlier attempt left and is kept itself
        assertEquals(2, bleDone.getJSONObject("data").getJSONArray("payload").length());
        JSONObject linkDone = event(Constants.directLinkSuccess);
        assertEquals("SSDPFound", linkDone.getString("module"));
        JSONArray steps = linkDone.getJSONObject("data").getJSONArray("payload");
        assertEquals(3, steps.length());
        assertEquals("startConnectDirect", steps.getJSONObject(0).getString("action"));
        assertEquals("127.0.0.2", steps.getJSONObject(2).getString("payload"));

        // a log folder goes zipped to S3 with the mail metadata; the server hears the upload's result
        File logs = new File(app.getFilesDir(), "logs-32");
        logs.mkdirs();
        // One file in the folder, so the zip checked below holds one entry.
        Files.write(new File(logs, "app.log").toPath(), "line 32".getBytes(StandardCharsets.UTF_8));
        Map<String, String> upload = new HashMap<>();
        upload.put("logType", "app_log");
        upload.put("uuid", uuid);
        upload.put(Constants.filePath, logs.getPath());
        // The subject in this json= string reaches S3 metadata Base64-encoded; the empty
        // recipients value leaves no receivers key.
        upload.put(Constants.emailMsg, "json={\"parameter\":[{\"name\":\"subject\",\"value\":\"Speaker drops\"},"
                + "{\"name\":\"content\",\"value\":\"It stops at night\"},{\"name\":\"recipients\",\"value\":\"\"}]}");
        AtomicReference<Object> result = new AtomicReference<>();
        StatisticConfigure.uploadLog(upload, new OnUpLoadLogListener() {
            @Override
            public void onSuccess(Map<String, String> map) {
                result.set(map);
            }

            @Override
            public void onFaile(Exception e) {
                result.set(e);
            }
        });
        // 30 s allows for zipping, the S3 upload and the report to the server.
        assertTrue(idleUntil(30, () -> result.get() != null));
        assertTrue(String.valueOf(result.get()), result.get() instanceof Map);
        @SuppressWarnings("unchecked") Map<String, String> answer = (Map<String, String>) result.get();
        // The library wrote a confirmationId into the map it was given, and the success map
        // carries the same one.
        assertEquals(upload.get(Constants.confirmationId), answer.get(Constants.confirmationId));
        JSONObject request = received(STATS, "logUpload").get(0).getJSONObject("body");
        assertEquals("app_log", request.getString("logType"));
        JSONObject object = new JSONArray(get(S3 + "/received")).getJSONObject(0);
        // downloadUrl ends in the bucket and key the S3 server recorded for the object.
        assertTrue(answer.get(Constants.downloadUrl).endsWith("/" + object.getString("bucket") + "/" + object.getString("key")));
        String subject = object.getJSONObject("metadata").getString("subject");
        assertEquals("Speaker drops", new String(java.util.Base64.getDecoder().decode(subject), StandardCharsets.UTF_8));
        assertFalse(object.getJSONObject("metadata").has("receivers"));
        List<String> entries = new ArrayList<>();
        // The zip is fetched back through downloadUrl and its entries are counted.
        try (ZipInputStream zip = new ZipInputStream(new URL(answer.get(Constants.downloadUrl)).openStream())) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        }
        assertEquals(1, entries.size());
        assertTrue(idleUntil(15, () -> event("uploadLog") != null));
        // The upload's outcome also reaches the server as an uploadLog event; "1" marks success.
        assertEquals("1", event("uploadLog").getJSONObject("data").getString("result"));
    }

    @Test
    public void aFailedEventIsKeptAndSentLater() throws Exception {
        StatisticsDBHelper db = new StatisticsDBHelper(DBHelper.getDatabase(app));
        // With serverUrl on NOBODY the send fails and the event is kept under "now".
        ToolUtils.putString(app, Constants.serverUrl, NOBODY);
        StatisticConfigure.addEvent("ERROR", "offline", null);
        assertTrue(idleUntil(10, () -> db.getLocalEvents("now").size() == 1));
        ToolUtils.putString(app, Constants.serverUrl, STATS);
        // the periodic task sends what is kept
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StatisticConfigure.reportIntervalMs));
        assertTrue(idleUntil(15, () -> event("offline") != null && db.getLocalEvents("now").isEmpty()));
        assertEquals("ERROR", event("offline").getString("level"));
    }

    @Test
    public void eventsBelowTheAllowedLevelsAreDropped() throws Exception {
        StatisticsDBHelper db = new StatisticsDBHelper(DBHelper.getDatabase(app));
        // Only INFO, WARNING and ERROR are allowed, so neither DEBUG call may send or queue
        // anything; waiting for the WARNING event gives a sent DEBUG event time to show.
        StatisticConfigure.addEvent("DEBUG", "debugOnly", null);
        StatisticConfigure.addDelayEvent("DEBUG", "debugLater", null);
        StatisticConfigure.addEvent("WARNING", "warned", null);
        assertTrue(idleUntil(15, () -> event("warned") != null));
        assertNull(event("debugOnly"));
        assertTrue(db.getLocalEvents("delay").isEmpty());
    }

    @Test
    public void delayedEventsGoAsOneBatchOnce() throws Exception {
        StatisticsDBHelper db = new StatisticsDBHelper(DBHelper.getDatabase(app));
        // the batch that 50 queued events start fails; they stay queued for the periodic task
        ToolUtils.putString(app, Constants.serverUrl, NOBODY);
        for (int i = 0; i < StatisticConfigure.batchSize; i++) {
            Map<String, String> data = new HashMap<>();
            data.put("n", String.valueOf(i));
            StatisticConfigure.addDelayEvent("INFO", "tick", data);
        }
        // A fixed real sleep lets the failed batch attempt finish before the queue is counted.
        Thread.sleep(2000);
        assertEquals(StatisticConfigure.batchSize, db.getLocalEvents("delay").size());
        assertNull(event("tick"));
        ToolUtils.putString(app, Constants.serverUrl, STATS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StatisticConfigure.reportIntervalMs));
        assertTrue(idleUntil(15, () -> db.getLocalEvents("delay").isEmpty()));
        // The condition never holds, so this just runs the looper for 2 s, letting any duplicate
        // send reach the server before counting.
        idleUntil(2, () -> false);
        List<JSONObject> ticks = new ArrayList<>();
        for (JSONObject e : received(STATS, "event")) if (e.getJSONObject("body").getString("action").equals("tick")) ticks.add(e);
        assertEquals(StatisticConfigure.batchSize, ticks.size());
        java.util.Set<String> numbers = new java.util.HashSet<>();
        for (JSONObject tick : ticks) {
            // One shared request value means all events came in a single request; batchSize
            // distinct n values means each event went exactly once.
            assertEquals(ticks.get(0).getInt("request"), tick.getInt("request"));
            numbers.add(tick.getJSONObject("body").getJSONObject("data").getString("n"));
        }
        assertEquals(StatisticConfigure.batchSize, numbers.size());
    }

    @Test
    public void anExpiredDeviceRegistersAgain() throws Exception {
        // a restarted server no longer knows the device: its answer 401 makes the library register again
        StandIns.stop(statistics);
        statistics = StandIns.standIn("standin.statistics.StatisticsStandIn", "127.0.0.31", S3);
        StatisticConfigure.addEvent("INFO", "afterRestart", null);
        // received() reads the restarted process, so a device entry here can only come from a
        // fresh registration.
        assertTrue(idleUntil(15, () -> !received(STATS, "device").isEmpty()));
        // the event the expired session refused goes once the device is registered again
        assertTrue(idleUntil(15, () -> event("afterRestart") != null));
        // A later event checks that sends keep using the new registration.
        StatisticConfigure.addEvent("INFO", "registeredAgain", null);
        assertTrue(idleUntil(15, () -> event("registeredAgain") != null));
    }

    static BLEConnectModel ble(String action) {
        // Builds a BLE step holding only an action and the INFO level.
        BLEConnectModel m = new BLEConnectModel();
        m.setAction(action);
        m.setLevel("INFO");
        return m;
    }

    static ActionMoudleBean direct(String action) {
        // Builds a direct-link step holding only an action and the INFO level.
        ActionMoudleBean m = new ActionMoudleBean();
        m.setAction(action);
        m.setLevel("INFO");
        return m;
    }

    /** The events this device's library sent so far, each as the server received it. */
    List<JSONObject> events() {
        List<JSONObject> out = new ArrayList<>();
        // Each entry's body is the event itself; the envelope's kind and uuid were already matched
        // by received().
        for (JSONObject e : received(STATS, "event")) out.add(e.optJSONObject("body"));
        return out;
    }

    JSONObject event(String action) {
        // Returns the first event with that action, or null while none has arrived, so tests poll
        // it through idleUntil.
        for (JSONObject e : events()) if (e.optString("action").equals(action)) return e;
        return null;
    }

    /** What the server kept of that kind for this test's device. */
    List<JSONObject> received(String server, String kind) {
        JSONArray all;
        // A failed fetch is rethrown unchecked so received() can be called inside BooleanSupplier
        // lambdas, which cannot throw checked exceptions.
        try {
            all = new JSONArray(get(server + "/received"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.optJSONObject(i);
            // Entries of other kinds or other uuids are skipped.
            if (e.optString("kind").equals(kind) && e.optString("uuid").equals(uuid)) out.add(e);
        }
        return out;
    }

    static String get(String url) throws Exception {
        // Reads the whole response as UTF-8 text, which suits the JSON /received lists.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
