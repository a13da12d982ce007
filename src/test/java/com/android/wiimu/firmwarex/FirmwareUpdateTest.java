/*
 * Drives firmware updates against speaker processes and records every listener call as a "name
 * argument" string through a dynamic proxy, then checks the order and ranges of those strings. The
 * first two tests share three speakers that start once for the class: one runs FirmwareDownManager
 * through to a reboot, and the other runs FirmwareVersionNewChecker's status codes up to 100
 * percent. The other tests each start a scripted speaker whose httpapi.asp replies are passed as
 * arguments. stopScripted ends that speaker after the test, and asked reads back how often a
 * command was requested.
 */
package com.android.wiimu.firmwarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.Sdk;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/**
 * LAN firmware updates: FirmwareDownManager against speaker stand-ins that download, write and reboot, and the status
 * codes older speakers answer (FirmwareVersionNewChecker).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class FirmwareUpdateTest {
    static final String LOFT = "127.0.0.4", STUDY = "127.0.0.6", OLDER = "127.0.0.9";
    static Process loft, study, older;

    /**
     * Started once for the whole class, so every test that uses these speakers meets them in
     * whatever state an earlier test left; stop ends all three after the last test.
     */
    @BeforeClass
    public static void start() throws Exception {
        loft = Sdk.speaker(LOFT, "Loft");
        study = Sdk.speaker(STUDY, "Study");
        older = Sdk.speaker(OLDER, "Cellar");
    }

    @AfterClass
    public static void stop() throws Exception {
        Sdk.stop(loft, study, older);
    }

    @Test
    public void updatesOfASessionRunThroughTheirStatesToRebootedSpeakers() {
        for (String ip : new String[]{LOFT, STUDY}) { // one after the other, as an app updates its speakers
            // update returns once onRebootSuccess is among the recorded calls, so steps holds
            // onStart first and that end call last.
            List<String> steps = update(Sdk.found(ip), "onRebootSuccess");
            // progress in three sections (download to 33, write to 66, reboot to 100), each rising; nothing failed
            Map<String, Integer> low = Map.of("onDownload", 1, "onWrite", 34, "onComplete", 66, "onRebooting", 1), last = new HashMap<>();
            assertEquals("onStart", steps.get(0));
            // The sublist drops onStart and the final onRebootSuccess; every call in between must
            // be one of the four progress names followed by a percent.
            for (String step : steps.subList(1, steps.size() - 1)) {
                String[] s = step.split(" ");
                assertTrue(steps.toString(), low.containsKey(s[0]));
                // The upper bound depends on the section: 33 for onDownload, 100 for onRebooting
                // and 66 for onWrite and onComplete. For example, "onWrite 50" passes when no
                // earlier onWrite went above 50, since 50 >= max(34, last) and 50 <= 66.
                int percent = Integer.parseInt(s[1]), high = s[0].equals("onDownload") ? 33 : s[0].equals("onRebooting") ? 100 : 66;
                // The lower bound is the larger of the section's floor and its previous percent,
                // so a section may repeat a value but never go back.
                assertTrue(steps.toString(), percent >= Math.max(low.get(s[0]), last.getOrDefault(s[0], 0)) && percent <= high);
                last.put(s[0], percent);
            }
            // Download and write must both have reported and the reboot must reach exactly 100;
            // onComplete may appear but is not required.
            assertTrue(steps.toString(), last.containsKey("onDownload") && last.containsKey("onWrite") && last.get("onRebooting") == 100);
            // Once rebooted, the speaker reports the new firmware version.
            assertEquals("4.6.415000", Sdk.found(ip).getDevStatus().getFirmware());
        }
    }

    @Test
    public void olderSpeakersStatusCodesRunToFullPercent() {
        // The await lambda reads this list while the listener may still add to it;
        // CopyOnWriteArrayList allows both without a ConcurrentModificationException.
        List<String> steps = new CopyOnWriteArrayList<>();
        FirmwareVersionNewChecker.onUpdate(OLDER, recorder(FirmwareVersionNewChecker.OnUpdateStatusListener.class, steps));
        Sdk.await("100 %", 30, () -> steps.contains("onPercent 100") ? steps : null);
        // Runs of repeated calls are collapsed before comparing. "(on25 )+on25" needs at least two
        // on25 calls, so a single on25 would not become on25+. For example, "onStart on25 on25
        // on32 onPercentStart onPercent 10 onPercent 100" becomes "onStart on25+ on32
        // onPercentStart onPercent+".
        assertEquals(steps.toString(), "onStart on25+ on32 onPercentStart onPercent+", String.join(" ", steps)
                .replaceAll("(on25 )+on25", "on25+").replaceAll("(onPercent \\d+ ?)+", "onPercent+"));
        int last = 0;
        // Every onPercent after onPercentStart must be at least the one before it. The left
        // operand reads last before the assignment inside the comparison updates it.
        for (String step : steps.subList(steps.indexOf("onPercentStart") + 1, steps.size()))
            assertTrue(steps.toString(), last <= (last = Integer.parseInt(step.split(" ")[1])));
    }

    /** Starts the update of item; gives the listener's calls once the one named end came. */
    static List<String> update(DeviceItem item, String end) {
        List<String> steps = new CopyOnWriteArrayList<>();
        // The singleton manager starts the update, and recorder turns each IOnFirmwareUpdater call
        // into a string in steps.
        FirmwareDownManager.getInstance().getFirmwareUpdateStatus(item, recorder(IOnFirmwareUpdater.class, steps));
        // This returns the steps list itself, so calls that arrive after end still land in the
        // list the caller holds.
        return Sdk.await(end, 60, () -> steps.contains(end) ? steps : null);
    }

    /** A listener that notes each call as "name firstArgument" (an exception argument left out). */
    static <T> T recorder(Class<T> listener, List<String> steps) {
        // The handler answers every call with null, which suits listener methods that return void.
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, a) -> {
            // a is null for a method without parameters, so that call is recorded by its name
            // alone, and an Exception argument is left out the same way. For example,
            // onPercent(40) becomes "onPercent 40".
            steps.add(m.getName() + (a == null || a[0] instanceof Exception ? "" : " " + a[0]));
            return null;
        }));
    }

    /**
     * One address serves every scripted test, so each scripted speaker must be stopped before the
     * next test starts its own.
     */
    static final String SCRIPTED = "127.0.0.171";

    /**
     * JUnit makes a new instance for each test, so this is null in tests that never call scripted,
     * and stopScripted then does nothing.
     */
    Process scriptedSpeaker;

    /** A speaker answering its httpapi.asp commands as scripted (standin.httpapi.ScriptedHttpApi: command=reply|...). */
    void scripted(String... script) throws Exception {
        // The address goes first, then each command=reply entry unchanged; scripted("a=OK") gives
        // {SCRIPTED, "a=OK"}.
        String[] args = new String[script.length + 1];
        args[0] = SCRIPTED;
        System.arraycopy(script, 0, args, 1, script.length);
        scriptedSpeaker = StandIns.standIn("standin.httpapi.ScriptedHttpApi", args);
    }

    /** A test's scripted speaker stops with it, so that its address is free again. */
    @After
    public void stopScripted() throws Exception {
        if (scriptedSpeaker != null) StandIns.stop(scriptedSpeaker);
    }

    /** How many requests of command the scripted speaker got. */
    static int asked(String command) {
        // The scripted speaker answers its /asked path with the request count as decimal text.
        try (InputStream in = new URL("http://" + SCRIPTED + "/asked?command=" + command).openStream()) {
            return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed query fails the test rather than counting as zero.
            throw new AssertionError(e);
        }
    }

    @Test
    public void downloadDoneThenAZeroCountCompletesAtOnce() throws Exception {
        // The replies to a command are split at |, and each request takes the next one: two
        // replies still counting, then status 0 with count 0.
        scripted("getMvRemoteUpdateStart=OK", "getMvRomDownloadStatus={\"status\":1,\"count\":1,\"dcount\":0}"
                + "|{\"status\":1,\"count\":1,\"dcount\":1}|{\"status\":0,\"count\":0}");
        List<String> steps = new CopyOnWriteArrayList<>();
        FirmwareNewUpdater.onUpdate(SCRIPTED, recorder(OnFirmwareUpdateListener.class, steps));
        Sdk.await("onCompleted", 15, () -> steps.contains("onCompleted") ? steps : null);
        // This strips every argument whose text begins with com and leaves only call names: one
        // onUpdate for each counting reply, then onCompleted.
        assertEquals("onStart onUpdate onUpdate onCompleted", String.join(" ", steps).replaceAll(" com\\S+", ""));
    }

    @Test
    public void pollingWithoutAListenerEndsAfterTenFailures() throws Exception {
        // Every status poll gets the <drop> reply. The listener is null, so only the speaker's
        // request count shows the polling.
        scripted("getMvRemoteUpdateStart=OK", "getMvRomDownloadStatus=<drop>");
        FirmwareNewUpdater.onUpdate(SCRIPTED, null);
        Sdk.await("ten polls", 20, () -> asked("getMvRomDownloadStatus") >= 10 ? true : null);
        // settled and end lie 3 s and 6 s ahead; the count taken at settled must not grow by end,
        // which shows polling has stopped rather than slowed.
        long settled = System.currentTimeMillis() + 3000, end = settled + 3000;
        Sdk.await("3 s", 5, () -> System.currentTimeMillis() > settled ? true : null);
        int polls = asked("getMvRomDownloadStatus");
        Sdk.await("3 s more", 5, () -> System.currentTimeMillis() > end ? true : null);
        assertEquals(polls, asked("getMvRomDownloadStatus"));
    }

    @Test
    public void percentPollingGoesOnPastAReplyThatIsNotJson() throws Exception {
        // The empty reply between the two | marks is the one that is not JSON; the steps expected
        // below go past it to 100.
        scripted("getMvRemoteUpdateStart=OK", "getMvRemoteUpdateStatus=32",
                "getMvRomBurnPrecent={\"progress\":40}||{\"progress\":100}");
        List<String> steps = new CopyOnWriteArrayList<>();
        FirmwareVersionNewChecker.onUpdate(SCRIPTED, recorder(FirmwareVersionNewChecker.OnUpdateStatusListener.class, steps));
        Sdk.await("100 %", 15, () -> steps.contains("onPercent 100") ? steps : null);
        // on32 comes from the status command answering 32, and the empty reply adds no onPercent
        // call.
        assertEquals("onStart on32 onPercentStart onPercent 40 onPercent 100", String.join(" ", steps));
    }
}
