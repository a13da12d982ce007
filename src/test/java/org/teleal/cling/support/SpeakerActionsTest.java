package org.teleal.cling.support;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.SetPDADeviceInfo;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;
import org.teleal.cling.support.renderingcontrol.callback.GetControlDeviceInfo;
import org.teleal.cling.support.renderingcontrol.callback.SetChannel;

import standin.StandIns;

/** Vendor callbacks against a speaker stand-in found by SSDP search on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerActionsTest {
    /**
     * Started before the search so the device can answer it; stop ends it after all tests.
     */
    static Process speaker;
    static UpnpServiceImpl upnp;
    /**
     * Written on the registry's listener thread and read by the test thread, hence volatile.
     */
    static volatile RemoteDevice kitchen;
    /**
     * Holds what the current callback reported; run clears it before each execute, so one run sees
     * only its own callback's answer.
     */
    static final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void findSpeaker() throws Exception {
        speaker = StandIns.speaker("127.0.0.2", "Kitchen");
        CountDownLatch found = new CountDownLatch(1);
        upnp = new UpnpServiceImpl(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                // Other devices on the network may be announced too; only the one named Kitchen
                // counts, and only the first such device releases the latch.
                if (!"Kitchen".equals(device.getDetails().getFriendlyName())) return;
                kitchen = device;
                found.countDown();
            }
        });
        upnp.getControlPoint().search();
        // If the device is not announced within 20 s the whole class fails here instead of every
        // test failing on a null kitchen.
        assertTrue("SSDP search finds the speaker", found.await(20, SECONDS));
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        // Either field can still be null when findSpeaker failed part way, so each one is checked
        // before it is stopped.
        if (upnp != null) upnp.shutdown();
        if (speaker != null) StandIns.stop(speaker);
    }

    @Test
    public void controlDeviceInfoAnswersWithTheSpeakersState() throws Exception {
        Service rc = kitchen.findService(new UDAServiceType("RenderingControl"));
        String out = run(new GetControlDeviceInfo(rc, kitchen.getIdentity().getUdn().toString()) {
            public void success(ActionInvocation i) { ok(i); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        });
        // Checks the speaker's state as it appears in the output map's string form.
        assertTrue(out, out.contains("MultiType=1") && out.contains("SlaveMask=0"));
        assertTrue(out, out.contains("\"DeviceName\":\"Kitchen\""));
    }

    @Test
    public void browseQueueGivesTheAppendedQueueBack() throws Exception {
        Service pq = kitchen.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        // Each create or append succeeds with an empty output map, whose string form is "{}".
        assertEquals("{}", run(new CreateQueue(pq, queue("<Track1><URL>http://127.0.0.9/a.mp3</URL></Track1>")) {
            public void success(ActionInvocation i) { ok(i); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        }));
        assertEquals("{}", run(new AppendTracksInQueue(pq, queue("<Track1><URL>http://127.0.0.9/b.mp3</URL></Track1>")) {
            public void success(ActionInvocation i) { ok(i); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        }));
        // The browse reports through received, which records the queue name and its context as
        // "Mix:…", so ok is not used here.
        String ctx = run(new BrowseQueue(pq, "Mix") {
            public void received(String name, Object context) { answers.add(name + ":" + context); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        });
        // Two tracks were sent, one by create and one by append, so the context must count two
        // tracks, with a.mp3 before b.mp3.
        assertTrue(ctx, ctx.startsWith("Mix:") && ctx.contains("<TrackNumber>2</TrackNumber>"));
        assertTrue(ctx, ctx.matches("(?s).*<Track1><URL>\\S*a.mp3</URL></Track1>\\s*<Track2><URL>\\S*b.mp3</URL></Track2>.*"));
    }

    @Test
    public void pdaConfigComesBackFromGetPDADeviceInfo() throws Exception {
        Service av = kitchen.findService(new UDAServiceType("AVTransport"));
        assertEquals("{}", run(new SetPDADeviceInfo(av, "client-7", "127.0.0.9", "crt", "key", "{}") {
            // super.success is called first so that SetPDADeviceInfo's own success handling runs
            // before the output is recorded.
            public void success(ActionInvocation i) { super.success(i); ok(i); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        }));
        ActionInvocation get = new ActionInvocation(av.getAction("GetPDADeviceInfo"));
        // run demands every input argument set, so InstanceID must be given even though it is 0.
        get.setInput("InstanceID", 0);
        String out = run(new ActionCallback(get) {
            public void success(ActionInvocation i) { ok(i); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        });
        assertTrue(out, out.contains("\"endpointId\":\"client-7\"") && out.contains("MacAddress="));
    }

    @Test
    public void failuresCarryTheSpeakersError() throws Exception {
        Service pq = kitchen.findService(ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue"));
        String out = run(new BrowseQueue(pq, "Missing") {
            public void received(String name, Object context) { answers.add("received " + context); }
            // The response is put in front of the message so the check below can find the HTTP
            // status 500 next to the UPnP error code.
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, r + " " + m); }
        });
        assertTrue(out, out.startsWith("failure 714 ") && out.contains("500") && out.contains("No such queue: Missing"));
        // Channel 3 is sent so that the speaker answers with error 402.
        out = run(new SetChannel(kitchen.findService(new UDAServiceType("RenderingControl")), 3) {
            public void success(ActionInvocation i) { ok(i); }
            public void failure(ActionInvocation i, UpnpResponse r, String m) { bad(i, m); }
        });
        assertTrue(out, out.startsWith("failure 402 ") && out.contains("Channel out of range"));
    }

    static String queue(String tracks) {
        // The list name Mix is the name that BrowseQueue asks for in
        // browseQueueGivesTheAppendedQueueBack.
        return "<?xml version=\"1.0\"?><PlayList><ListName>Mix</ListName><ListInfo></ListInfo><Tracks>" + tracks + "</Tracks></PlayList>";
    }

    static void ok(ActionInvocation i) {
        answers.add(i.getOutputMap().toString());
    }

    static void bad(ActionInvocation i, String msg) {
        // When the invocation carries no failure, "-" takes the place of the error code, so the
        // string always has the form "failure <code> <msg>".
        answers.add("failure " + (i.getFailure() == null ? "-" : i.getFailure().getErrorCode()) + " " + msg);
    }

    /** Runs a callback that must set every input of its action; returns what success or failure recorded. */
    static String run(ActionCallback cb) throws Exception {
        org.jupnp.model.action.ActionInvocation<?> inv = cb.getActionInvocation().jupnp;
        // Fails early when a callback left an input unset, e.g. 2 arguments declared but 1 set,
        // instead of waiting for the speaker's rejection.
        assertEquals("inputs set", inv.getAction().getInputArguments().length, inv.getInputMap().size());
        answers.clear();
        upnp.getControlPoint().execute(cb);
        // Waits up to 15 s; a null means neither success nor failure was reported, and the
        // assertion then names the action.
        Object answer = answers.poll(15, SECONDS);
        assertNotNull("no answer from " + inv.getAction().getName(), answer);
        return answer.toString();
    }
}
