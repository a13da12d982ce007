/*
 * Covers feedback sent with encrypted logs, crash reports uploaded by the app, and the start of
 * LogCatService. A feedback server process runs for the whole class and keeps each upload, which
 * tests read back as JSON from /received. Before each test, setting() points the app's log upload
 * URL at that server and deletes the logs folder. Uploaded files are decrypted with the app's own
 * LogSendAESHelper, so assertions can search their text. The crash test calls CrashHandler's
 * private handleException by reflection, then polls the server until the upload count grows.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.facebook.react.bridge.Callback;
import com.syvetix.LogCatService;
import com.velsanor.example.JsSide;
import com.velsanor.local.util.SPUtil;
import com.velsanor.manager.FeedbackManager;
import com.velsanor.utils.log.LogTagUtil;
import com.velsanor.utils.log.LogsUtil;
import com.velsanor.utils.log.crashlog.CrashHandler;
import com.velsanor.utils.log.crashlog.LogContextUtil;
import com.velsanor.utils.log.mail.LogSendAESHelper;
import com.velsanor.utils.log.mail.LogSendServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/** Jobs 15 and 18: feedback with the encrypted logs, the app's crash report sent to the feedback stand-in, LogCatService. */
public class FeedbackTest extends JsSide {
    static final String FEEDBACK = "http://127.0.0.30";
    static Process feedback;

    @BeforeClass
    public static void server() throws Exception {
        // The server runs in its own Process for the whole class and is stopped after it.
        feedback = StandIns.standIn("standin.feedback.FeedbackStandIn", "127.0.0.30");
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIns.stop(feedback);
    }

    @Before
    public void setting() {
        SPUtil.setString(LogSendServerRequest.serverUrlKey, FEEDBACK + "/feedback");
        // Each test starts with no logs, which withoutLogsTheAnswerIsNoLog relies on.
        delete(new File(LogContextUtil.logsDir));
    }

    @Test
    public void feedbackUploadsTheEncryptedLogs() throws Exception {
        // Writes a log line that must appear in the uploaded logs.
        LogsUtil.logInfo(LogTagUtil.ALEXA_TAG, "signed in before feedback 15");
        JSONObject info = new JSONObject().put("subject", "No sound").put("email", "kim@example.org").put("comment", "Kitchen is silent");
        Object[] answer = call("FeedBackRNManager", "SendFeedback", info);

        // Success means a null first value and the server's JSON reply as the second; if it fails,
        // the reply is printed as the message.
        assertNull(String.valueOf(answer[1]), answer[0]);
        JSONObject body = new JSONObject((String) answer[1]);
        JSONObject kept = last(new JSONArray(get(FEEDBACK + "/received")));
        // The confirmID JS received matches the one the server kept, which ties the answer to this
        // upload.
        assertEquals(kept.getString("confirmID"), body.getString("confirmID"));
        assertEquals("No sound", kept.getJSONObject("info").getString("subject"));
        assertEquals("kim@example.org", kept.getJSONObject("info").getString("email"));
        // The comment field is sent as desc.
        assertEquals("Kitchen is silent", kept.getJSONObject("info").getString("desc"));
        String logs = decrypted(kept.getJSONArray("files"));
        assertTrue(logs, logs.contains("i/LPRN_ALEXA_TAG: signed in before feedback 15"));
        // The app logs the feedback fields themselves, separated by three spaces.
        assertTrue(logs, logs.contains("SendFeedback: No sound   kim@example.org   Kitchen is silent"));
    }

    @Test
    public void withoutLogsTheAnswerIsNoLog() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        FeedbackManager.INSTANCE.uploadlog("No sound", "", "", (Callback) answer::set);
        // The answer is read straight away, so the callback ran before uploadlog returned. With no
        // logs the answer is "no log" and an empty string.
        assertEquals("no log", answer.get()[0]);
        assertEquals("", answer.get()[1]);
    }

    @Test
    public void anAppCrashIsSavedAndSent() throws Exception {
        // The crash path runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The number of uploads so far; the crash upload is detected when this count grows.
        int before = new JSONArray(get(FEEDBACK + "/received")).length();
        // a device that leaves a build property unset
        ShadowBuild.setBrand(null);
        // uncaughtException would end the process after this step, so the test takes the step itself
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        // The exception has a cause, so both messages must appear in the report.
        handle.invoke(CrashHandler.getInstance(), new IllegalStateException("boom 18", new RuntimeException("root 18")));

        assertTrue(idleUntil(15, () -> {
            try {
                return new JSONArray(get(FEEDBACK + "/received")).length() > before;
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject kept = last(new JSONArray(get(FEEDBACK + "/received")));
        assertEquals("sgw application crash", kept.getJSONObject("info").getString("subject"));
        assertTrue(kept.getJSONObject("info").getBoolean("bOnlyCrash"));
        String crash = decrypted(kept.getJSONArray("files"));
        assertTrue(crash, crash.contains("java.lang.IllegalStateException: boom 18"));
        assertTrue(crash, crash.contains("java.lang.RuntimeException: root 18"));
        assertTrue(crash, crash.contains("versionPack=com.velsanor"));
        // A brand left null is written as BRAND=null, and the report is still built.
        assertTrue(crash, crash.contains("BRAND=null"));
        // the crash file stays, encrypted, in the folder the handler prunes
        File[] saved = new File(LogContextUtil.crashLogDir).listFiles((d, n) -> n.matches("AEScrash-[\\d-]+\\.log"));
        // At least one encrypted crash file named AEScrash- plus digits and dashes must remain.
        assertTrue(saved != null && saved.length > 0);
    }

    @Test
    public void mainActivityStartsLogCatServiceWhichStopsWhileTheSystemLogIsOff() {
        Intent started;
        do {
            // Started services are taken in order until LogCatService comes up. If it never does,
            // the loop ends on null and assertNotNull fails.
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(LogCatService.class.getName()));
        assertNotNull(started);
        // the app writes only its own tags (LogsUtil.initDebugLog), so the logcat copy ends at once
        LogCatService service = Robolectric.buildService(LogCatService.class, started).create().get();
        // START_NOT_STICKY plus the service stopping itself show that it ends at once.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    static JSONObject last(JSONArray uploads) throws Exception {
        // Gives the newest upload; an empty array throws here.
        return uploads.getJSONObject(uploads.length() - 1);
    }

    /** The received files decrypted by the app's own helper, their text joined. */
    static String decrypted(JSONArray files) throws Exception {
        File dir = Files.createTempDirectory("feedback").toFile();
        for (int i = 0; i < files.length(); i++) {
            File f = new File(files.getJSONObject(i).getString("path"));
            // Each file's index is put before its name so that two uploads with the same name do
            // not overwrite each other in the temporary directory.
            Files.copy(f.toPath(), new File(dir, i + files.getJSONObject(i).getString("name")).toPath());
        }
        // Decrypts the copies in the temporary directory; the files there are then read back.
        new LogSendAESHelper().decryptRecursive(dir.getPath());
        StringBuilder text = new StringBuilder();
        // listFiles is not sorted, so callers only search the joined text with contains.
        for (File f : dir.listFiles()) text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return text.toString();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        // Children are deleted first because File.delete fails on a non-empty directory. For a
        // plain file or a missing path, listFiles returns null and only the delete runs.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
