package com.android.wiimu.upnp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.velsanor.example.HostApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.teleal.cling.model.meta.Device;

import standin.StandIns;

/** What the SDK tests share: speaker stand-ins, the speakers the app's own search finds, waiting for answers. */
public final class Sdk {
    private Sdk() {
    }

    /**
     * The Android host of the SDK tests: when a test's application ends, the SDK's speaker list and pollers end with
     * it, so the next test's application starts like a fresh process although the SDK's singletons outlive it.
     */
    public static class Host extends HostApplication {
        @Override
        public void onTerminate() {
            super.onTerminate();
            DlnaServiceProviderPool.me().clearPool();
            WiimuUpnpDeviceManager.me().clearAll();
        }
    }

    /** Starts a speaker stand-in at ip (127.0.0.3 .. 127.0.0.9) with the UPnP uuid uuid(ip). */
    public static Process speaker(String ip, String name) throws Exception {
        return StandIns.speaker(ip, name, uuid(ip));
    }

    /** Stops speaker stand-ins and waits until they are gone, so their addresses are free again. */
    public static void stop(Process... speakers) throws InterruptedException {
        // Every process is told to end before any is waited on, so the waits overlap instead of
        // adding up.
        for (Process p : speakers) p.destroy();
        for (Process p : speakers) StandIns.stop(p);
    }

    /**
     * A name-based UUID, so the same ip always gives the same uuid. The speaker is started with it
     * and the tests look it up by it.
     */
    public static String uuid(String ip) {
        return "uuid:" + UUID.nameUUIDFromBytes(("sdk " + ip).getBytes(UTF_8));
    }

    /** The speaker's DeviceItem once the app's search has found it, read its GetControlDeviceInfo and started its provider. */
    public static DeviceItem found(String ip) {
        await(ip + " found", 30, () -> {
            DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlanHelper(uuid(ip));
            // A provider without its service provider has been found but not yet started, so the
            // wait goes on.
            return provider == null ? null : provider.wiimuUpnpServiceProvider; // the app's listener executed it
        });
        return WiimuUpnpDeviceManager.me().getDeviceItemByuuid(uuid(ip));
    }

    public static Device device(String ip) {
        found(ip);
        return DlnaPlayerData.me().getMediaRenderByuuid(uuid(ip));
    }

    /** Runs an SDK action and gives its outputs as strings; its failure fails the test. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> call(Consumer<IWiimuActionCallback> action) {
        // Thread-safe, since the callback may answer from a thread other than the test's.
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        action.accept(new IWiimuActionCallback() {
            public void success(Map map) {
                Map<String, String> out = new HashMap<>();
                // Values become text, with nulls as "null", so tests compare strings only.
                map.forEach((k, v) -> out.put(k.toString(), String.valueOf(v)));
                answer.add(out);
            }

            public void failure(Exception e) {
                answer.add(e);
            }
        });
        // poll gives null until an answer arrives, and only the first answer is read.
        Object a = await("answer", 15, answer::poll);
        if (a instanceof Exception) throw new AssertionError(a);
        return (Map<String, String>) a;
    }

    /** Waits for value to give non-null while the main looper runs, its clock four times as fast as the real one. */
    public static <T> T await(String what, int seconds, Supplier<T> value) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            // Each round is 200 ms of looper time against at least 50 ms of real time. So 30 s of
            // waiting runs at most about 120 s of posted delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            T v = value.get();
            if (v != null) return v;
            try {
                // Gives other threads time between rounds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + what + " within " + seconds + " s");
    }
}
