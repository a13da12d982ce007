package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.MessageStatistic;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticConfigureTest {

    private static ActionMoudleBean step(String action) {
        ActionMoudleBean m = new ActionMoudleBean();
        m.setAction(action);
        m.setLevel("INFO");
        return m;
    }

    @Test
    public void directLinkReportCarriesItsLatestStepAndClearsOnlyItsTable() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticConfigure.setEnabled(true);
        StatisticConfigure.init(app, "key");
        StatisticConfigure.saveAppLevel("[\"INFO\"]");
        StatisticsDBHelper db = new StatisticsDBHelper(DBHelper.getDatabase(app));

        StatisticConfigure.addDirectLinkAction(step("startConnectDirect"));
        BLEConnectModel ble = new BLEConnectModel();
        ble.setAction("scan");
        ble.setLevel("INFO");
        StatisticConfigure.addBLEConnectAction(ble);
        StatisticConfigure.addDirectLinkAction(step("connectAP"));
        MessageStatistic message = new MessageStatistic();
        message.setKey(Constants.bpGetStatusSuccess);
        message.setValue("ok");
        StatisticConfigure.postMessage(message);
        StatisticConfigure.addEvent("INFO", "DirectLinkSuccess", null);

        assertEquals(0, db.getActionModules().size());
        assertEquals("scan", db.getLatestBleModule());
        // No server URL is set, so the report fails and is kept for the periodic retry.
        List<LocalEventData> kept = db.getLocalEvents("now");
        assertEquals(1, kept.size());
        String content = kept.get(0).getContent();
        assertTrue(content, content.contains("\"module\":\"getStatusSuccess\""));
        assertTrue(content, content.contains("{\"action\":\"connectAP\",\"level\":\"INFO\"}"));
    }
}
