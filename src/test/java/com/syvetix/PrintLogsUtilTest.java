package com.syvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrintLogsUtilTest {

    @Test
    public void writesOnlyTheFilteredTagsToTheAppLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getFilesDir(), "logs");
        DebugInfoItem item = DebugInfoItem.getmInstance();
        item.setbDebug(true);
        item.setbWriteUserFilterLog(true);
        item.setRootLogPath(root.getAbsolutePath());
        item.setmTags(Arrays.asList("Alexa", "Device"));
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        PrintLogsUtil.init(context, item);
        Thread.setDefaultUncaughtExceptionHandler(previous);

        PrintLogsUtil.logInfo("Alexa", "signed in");
        PrintLogsUtil.logError("Other", "not kept");
        PrintLogsUtil.logDebug("Device", "found speaker");
        PrintLogsUtil.logWarn("alexa", "wrong case");
        PrintLogsUtil.flushFilterLogAsync();

        File dir = new File(item.getAppLogDirPath());
        String text = "";
        for (int i = 0; i < 100 && !text.contains("found speaker"); i++) {
            Thread.sleep(50);
            File[] files = dir.listFiles();
            if (files != null && files.length == 1) {
                text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            }
        }
        String[] lines = text.split("\n");
        assertEquals(text, 2, lines.length);
        assertTrue(lines[0], lines[0].matches("\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+\\] i/Alexa: signed in"));
        assertTrue(lines[1], lines[1].endsWith("] d/Device: found speaker"));
    }
}
