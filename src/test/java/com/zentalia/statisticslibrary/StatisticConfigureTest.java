/*
 * Drives StatisticConfigure's static API under Robolectric with no server URL set, then checks the
 * results through StatisticsDBHelper, a listener or the returned headers. The cases covered are a
 * direct-link report's contents and which step tables it clears, the failure a log upload reports
 * when it cannot start, the UTC timestamp in signed request headers, and a database file whose
 * version is above this build's. Tests that change shared statics (minUploadIntervalMs, the
 * default time zone) restore them in finally so later tests see the usual values.
 */
package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.MessageStatistic;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;
import com.zentalia.statisticslibrary.utils.ZentaLiaInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StatisticConfigureTest {

    /**
     * Builds a direct-link step holding only an action and the INFO level, which is the one level
     * the first test allows through saveAppLevel.
     */
    private static ActionMoudleBean step(String action) {
        ActionMoudleBean m = new ActionMoudleBean();
        m.setAction(action);
        m.setLevel("INFO");
        return m;
    }

    @Test
    public void directLinkReportCarriesItsLatestStepAndClearsOnlyItsTable() {
        Application app = RuntimeEnvironment.getApplication();
        // The library is enabled and initialised before any step is added, and INFO is saved as
        // the only allowed level so the INFO steps and event below are kept.
        StatisticConfigure.setEnabled(true);
        StatisticConfigure.init(app, "key");
        StatisticConfigure.saveAppLevel("[\"INFO\"]");
        StatisticsDBHelper db = new StatisticsDBHelper(DBHelper.getDatabase(app));

        StatisticConfigure.addDirectLinkAction(step("startConnectDirect"));
        BLEConnectModel ble = new BLEConnectModel();
        ble.setAction("scan");
        ble.setLevel("INFO");
        // The BLE step goes to its own table between the two direct-link steps, so the test can
        // check the report leaves it alone.
        StatisticConfigure.addBLEConnectAction(ble);
        StatisticConfigure.addDirectLinkAction(step("connectAP"));
        MessageStatistic message = new MessageStatistic();
        message.setKey(Constants.bpGetStatusSuccess);
        message.setValue("ok");
        StatisticConfigure.postMessage(message);
        // This event closes the direct link and builds the report from the steps and message
        // stored so far.
        StatisticConfigure.addEvent("INFO", "DirectLinkSuccess", null);

        // The report empties the direct-link step table, yet the BLE table still gives "scan" as
        // its latest step.
        assertEquals(0, db.getActionModules().size());
        assertEquals("scan", db.getLatestBleModule());
        // No server URL is set, so the report fails and is kept for the periodic retry.
        List<LocalEventData> kept = db.getLocalEvents("now");
        assertEquals(1, kept.size());
        String content = kept.get(0).getContent();
        // The report's module comes from the posted status message, and its steps include the
        // latest one, connectAP.
        assertTrue(content, content.contains("\"module\":\"getStatusSuccess\""));
        assertTrue(content, content.contains("{\"action\":\"connectAP\",\"level\":\"INFO\"}"));
    }

    @Test
    public void aLogUploadThatCannotStartSaysWhy() {
        Application app = RuntimeEnvironment.getApplication();
        // minUploadIntervalMs is a static shared by all tests; setting it to 0 keeps the interval
        // from being what stops the second call, and finally puts the old value back.
        long interval = StatisticConfigure.minUploadIntervalMs;
        StatisticConfigure.minUploadIntervalMs = 0;
        try {
            List<Exception> heard = new ArrayList<>();
            OnUpLoadLogListener listener = new OnUpLoadLogListener() {
                @Override
                public void onSuccess(Map<String, String> map) {
                }

                @Override
                public void onFaile(Exception e) {
                    heard.add(e);
                }
            };
            Map<String, String> upload = new HashMap<>();
            upload.put("logType", "app_log");
            // The path names a folder that is never created, so neither upload has logs to send.
            upload.put(Constants.filePath, new File(app.getFilesDir(), "no-logs").getPath());
            StatisticConfigure.uploadLog(upload, listener);
            // The second call passes an unmodifiable map, so a failing upload must still reach
            // onFaile rather than throw on the map. One failure per call gives 2.
            StatisticConfigure.uploadLog(Collections.unmodifiableMap(upload), listener);
            assertEquals(2, heard.size());
        } finally {
            StatisticConfigure.minUploadIntervalMs = interval;
        }
    }

    @Test
    public void requestsAreSignedInUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Under GMT+08:00, a header written in local time would be eight hours off and fail the
        // one-minute check below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            Map<String, String> headers = new ZentaLiaInterceptor("Velsanor", "android", "uuid-32", "{}").buildSignedHeaders();
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Example: at 12:00 UTC a local-time stamp would read 20:00, a skew of 28,800,000 ms
            // against the 60,000 allowed.
            long skew = utc.parse(headers.get("X-Zentalia-Date")).getTime() - System.currentTimeMillis();
            assertTrue(headers.get("X-Zentalia-Date"), Math.abs(skew) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDatabaseOfANewerBuildIsMadeAnew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates statistic.db at version 5, above the version 4 this build opens it at (see the
        // assertion below).
        SQLiteDatabase newer = app.openOrCreateDatabase("statistic.db", Context.MODE_PRIVATE, null);
        newer.setVersion(5);
        newer.close();
        // this build opens it as a new process does
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the cached static instance makes getDatabase open the file again instead of
        // returning the database already open.
        instance.set(null, null);
        SQLiteDatabase database = DBHelper.getDatabase(app);
        // The newer file is made anew at version 4 with no kept events, rather than failing on the
        // downgrade.
        assertEquals(4, database.getVersion());
        assertTrue(new StatisticsDBHelper(database).getLocalEvents("now").isEmpty());
    }
}
