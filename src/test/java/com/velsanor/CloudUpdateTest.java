/*
 * Exercises the bridge firmware check, update and retry calls of LPDeviceManagerRN through the
 * cloud. signedIn() starts a cloud server once per address, with older firmware by default or the
 * newest when passed "newest". It then signs in and waits until the MQTT phone link is up and a
 * current-device event has arrived. The retry test installs a TestScheduler as RxJava's io
 * scheduler so that its timeout follows the test clock, and forget() restores the default.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.velsanor.example.Cloud;
import com.velsanor.example.JsSide;
import com.velsanor.manager.DeviceMQTTManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/** Job 7: the bridge's firmware update through the cloud. */
public class CloudUpdateTest extends JsSide {
    /**
     * Records which addresses already run a server; firmware passed again for an address already
     * present is ignored.
     */
    private static final Map<String, String> CLOUDS = new ConcurrentHashMap<>();

    /** The app signed in to the cloud stand-in at ip (started once), whose bridge holds older or the newest firmware. */
    private void signedIn(String ip, String... firmware) throws Exception {
        if (!CLOUDS.containsKey(ip)) CLOUDS.put(ip, StandIns.cloud(ip, Cloud.DEFAULT_USER, "Porch", firmware));
        Cloud.use(ip);
        assertEquals(0, call("LPAlexaAccountRN", "LPAlexaSignIn", "")[0]);
        // The wait needs both conditions: the phone connected over MQTT and a current-device event
        // seen by JS.
        assertTrue(idleUntil(20, () -> DeviceMQTTManager.INSTANCE.isPhoneConnected() && events.toString().contains("LPCurrentDeviceChangeNotify")));
    }

    @After
    public void forget() {
        Cloud.reset();
        RxJavaPlugins.reset();
    }

    @Test
    public void checkAndUpdateUntilComplete() throws Exception {
        signedIn("127.0.0.66");
        AtomicReference<Object[]> info = new AtomicReference<>();
        ((LPDeviceManagerRN) modules.get("LPDeviceManagerRN")).LPGetDeviceInfo((Callback) info::set);
        // 1 means a newer version is offered. After the update completes, the same call answers 0.
        assertEquals(1, call("LPDeviceManagerRN", "LPCheckDeviceUpdate")[0]);
        // the modules and the versions they hold and are offered
        assertTrue(idleUntil(5, () -> info.get() != null));
        // The device info answers later; its second value lists the modules with the
        // remote_version offered.
        assertTrue(String.valueOf(info.get()[1]), String.valueOf(info.get()[1]).contains("\"remote_version\":\"H0202.0\""));
        call("LPDeviceManagerRN", "LPGetDeviceUpdateProgress");
        // Starting the update answers the status and a message.
        assertEquals("[0, OK]", java.util.Arrays.toString(call("LPDeviceManagerRN", "LPStartDeviceUpdate")));
        assertTrue(idleUntil(20, () -> events("LPDeviceUpdateCompleteNotify").contains("0")));
        // A progress event at 40 percent was recorded before the completion event.
        assertTrue(events("LPDeviceUpdateProgressNotify").toString().contains("\"ota_progress\":40"));
        assertEquals(0, call("LPDeviceManagerRN", "LPCheckDeviceUpdate")[0]);
    }

    @Test
    public void noNewerVersion() throws Exception {
        signedIn("127.0.0.67", "newest");
        assertEquals(0, call("LPDeviceManagerRN", "LPCheckDeviceUpdate")[0]);
    }

    @Test
    public void retriedUpdateThatNeverReportsProgressTimesOut() throws Exception {
        TestScheduler clock = new TestScheduler();
        // It is installed before signedIn so that timers created during sign-in also run on the
        // test clock.
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        signedIn("127.0.0.67", "newest");
        AtomicReference<Object[]> answer = new AtomicReference<>();
        ((LPDeviceManagerRN) modules.get("LPDeviceManagerRN")).LPRetryDeviceUpdate((Callback) answer::set);
        clock.advanceTimeBy(10, TimeUnit.SECONDS); // the retry starts the update once the bridge is online
        // At 34 s on the test clock the retry still has no answer. One more second, at 35 s, makes
        // it answer [1, TimeOut].
        clock.advanceTimeBy(24, TimeUnit.SECONDS);
        idleUntil(2, () -> answer.get() != null);
        assertNull(answer.get());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(idleUntil(5, () -> answer.get() != null));
        assertEquals("[1, TimeOut]", java.util.Arrays.toString(answer.get()));
    }
}
