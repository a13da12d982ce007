/*
 * Checks that the app's debug log file keeps only lines with the filtered tags, each written as a
 * bracketed timestamp, a level letter and the tag with an LPRN_ prefix. Lines with an unknown tag
 * or a lower-cased filtered tag are dropped.
 */
package com.syvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsanor.utils.log.LogTagUtil;
import com.velsanor.utils.log.LogsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintLogsUtilTest {

    @Test
    public void writesOnlyTheFilteredTagsToTheAppLogFile() throws Exception {
        // MainApplication.onCreate has set logging up through LogsUtil.initDebugLog
        LogsUtil.logInfo(LogTagUtil.ALEXA_TAG, "signed in #1");
        // Both this tag and the lower-cased one below are expected to be dropped, so the tag match
        // is exact and case-sensitive.
        LogsUtil.logError("OtherTag", "not kept #1");
        LogsUtil.logDebug(LogTagUtil.LOCAL_TAG, "found speaker #1");
        LogsUtil.logWarn(LogTagUtil.ALEXA_TAG.toLowerCase(), "wrong case #1");
        LogsUtil.stopLogging();

        File dir = new File(PrintLogsUtil.getDebugInfo().getAppLogDirPath());
        List<String> lines = new ArrayList<>();
        // Polls up to 100 times 50 ms, about 5 s, until the single log file holds two " #1" lines;
        // the list is cleared each round so only the latest read counts.
        for (int i = 0; i < 100 && lines.size() < 2; i++) {
            Thread.sleep(50);
            File[] files = dir.listFiles();
            lines.clear();
            if (files != null && files.length == 1) {
                for (String line : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).split("\n")) {
                    if (line.contains(" #1")) lines.add(line);
                }
            }
        }
        assertEquals(lines.toString(), 2, lines.size());
        // The first kept line must be the info line, with level i after a date and time in
        // brackets.
        assertTrue(lines.get(0), lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+\\] i/LPRN_ALEXA_TAG: signed in #1"));
        assertTrue(lines.get(1), lines.get(1).endsWith("] d/LPRN_LOCAL_TAG: found speaker #1"));
    }
}
