/*
 * Exercises the SDK's discovery, device tracking and UPnP action helpers against one speaker
 * process that runs for the whole class. Each test first waits through Sdk.found or Sdk.device
 * until the app's own search has found the speaker and started its provider. It then drives
 * actions through the AVTransport, RenderingControl and PlayQueue helpers and reads their outputs
 * through Sdk.call, which turns each callback into a string map and fails the test on failure. The
 * Sdk.Host application clears the SDK's singletons when each test's application ends.
 */
package com.android.wiimu.upnp;

import static com.android.wiimu.upnp.Sdk.await;
import static com.android.wiimu.upnp.Sdk.call;
import static com.android.wiimu.upnp.Sdk.device;
import static com.android.wiimu.upnp.Sdk.found;
import static com.android.wiimu.upnp.Sdk.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.alexa.AlexaLoginStatus;
import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemMeidaInfo;
import com.android.wiimu.model.WiimuBoxChannel;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.CurrentQueueController;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceCurrentQueueItem;
import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.android.wiimu.upnp.impl.WiimuUpnpActionCaller;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.model.meta.Device;

/** The SDK's discovery, state tracking and UPnP helpers against one speaker stand-in found by the app's search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class SpeakerSdkTest {
    /**
     * MEDIA prefixes every track URI handed to the speaker, so assertions can rebuild full URIs
     * the same way.
     */
    static final String IP = "127.0.0.3", MEDIA = "http://" + IP + "/media/";
    /**
     * The speaker process is static because the JUnit class hooks that start and stop it are
     * static.
     */
    static Process speaker;
    /**
     * The helpers hold no target; each action takes the cling Device and a callback, as in call(cb
     * -> ...).
     */
    final IWiimuAVTransport av = WiimuUpnpActionCaller.getAVTransportHelper();
    final IWiimuRenderingControl rc = WiimuUpnpActionCaller.getRenderingControlHelper();
    final IWiimuPlayQueue pq = WiimuUpnpActionCaller.getPlayQueueHelper();

    @BeforeClass
    public static void start() throws Exception {
        // Sdk.speaker gives the process the UPnP uuid Sdk.uuid(IP), which found and device later
        // look up.
        speaker = Sdk.speaker(IP, "Den");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Sdk.stop waits until the process is gone, so its address is free for another class.
        Sdk.stop(speaker);
    }

    @Test
    public void searchKeepsTheSpeakerAsAMaster() {
        // found runs the main looper for up to 30 s until the search has read the speaker's info
        // and started its provider.
        DeviceItem den = found(IP);
        assertEquals("Den", den.getDevStatus().getDeviceName());
        assertEquals(IP, den.getDevStatus().getIP());
        // The speaker is expected to be classified Master and so to appear among the master
        // DeviceItems.
        assertEquals(DeviceItem.IPendingSlave.Master, den.getPendSlave());
        assertTrue(WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems().contains(den));
    }

    @Test
    public void playAndVolumeReachTheDeviceItem() {
        // device also waits for discovery, then returns the cling Device that every action helper
        // needs.
        Device d = device(IP);
        LinkedBlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<>();
        // Hands the pooled helper a provider whose rendering-control callback collects each event
        // map; the queue is thread-safe because the callback and await run on different threads.
        DlnaServiceProviderPool.me().getDlanHelper(uuid(IP)).execute(new WiimuUpnpServiceProvider() {
            @Override
            public void onSubscriptionRenderingControl(Map<String, String> val) {
                events.add(val);
            }
        });
        // Each call waits for its answer, so volume, URI and play reach the speaker in this order.
        call(cb -> rc.setVolume(37, d, cb));
        call(cb -> av.setAVTransportURI(MEDIA + "state.mp3", "", d, cb));
        call(cb -> av.play(d, cb));
        // Waits for an event map whose Volume is the string 37, skipping any event with another
        // value.
        await("volume event", 10, () -> events.stream().filter(e -> "37".equals(e.get("Volume"))).findAny().orElse(null));
        // The DeviceItem's media info is filled through the SDK's polling rather than the event
        // path, so it is awaited on its own.
        DeviceItemMeidaInfo state = found(IP).getDeviceInfoExtItem();
        // Returns state only when volume, play status and URI all match at once; null keeps await
        // polling for up to 12 s.
        await("polled state", 12, () -> state.getCurrentVolume() == 37 && "PLAYING".equals(state.getPlayStatus())
                && state.getTrackURI().endsWith("state.mp3") ? state : null);
    }

    @Test
    public void avTransportPlaysPausesAndGivesThePdaInfo() {
        Device d = device(IP);
        call(cb -> av.setAVTransportURI(MEDIA + "a.mp3", "", d, cb));
        call(cb -> av.play(d, cb));
        assertEquals("PLAYING", call(cb -> av.getTransportInfo(d, cb)).get("CurrentTransportState"));
        call(cb -> av.pause(d, cb));
        // getInfoEx gives URI and state in one answer; joining them lets one assertion show both
        // on failure.
        Map<String, String> info = call(cb -> av.getInfoEx(d, cb));
        assertEquals(MEDIA + "a.mp3 PAUSED_PLAYBACK", info.get("TrackURI") + " " + info.get("CurrentTransportState"));
        // The answer carries JSON text under GetDeviceInfo; the name Den was given when the
        // process started.
        assertTrue(call(cb -> av.getPDADeviceInfo(d, cb)).get("GetDeviceInfo").contains("\"friendlyName\":\"Den\""));
    }

    @Test
    public void renderingControlSetsAndReadsBack() {
        Device d = device(IP);
        // All three settings are written before any read, so each read sees the speaker after all
        // writes.
        call(cb -> rc.setVolume(52, d, cb));
        call(cb -> rc.setMute(true, d, cb));
        call(cb -> rc.setChannel(WiimuBoxChannel.wiimu_channel_left, d, cb));
        assertEquals("52", call(cb -> rc.getVolume(d, cb)).get("CurrentVolume"));
        // Outputs are strings because Sdk.call converts each value with String.valueOf; true mute
        // reads back as 1.
        assertEquals("1", call(cb -> rc.getMute(d, cb)).get("CurrentMute"));
        // The left channel reads back as 1.
        assertEquals("1", call(cb -> rc.getChannel(d, cb)).get("CurrentChannel"));
    }

    @Test
    public void queueCreatedAndAppendedIsBrowsedIntoAlbumInfos() {
        Device d = device(IP);
        // createQueue and appendTracksInQueue each send a one-track playlist named Mix, so
        // browsing should find track a then b.
        call(cb -> pq.createQueue(queue("Mix", "a"), d, cb));
        call(cb -> pq.appendTracksInQueue(queue("Mix", "b"), d, cb));
        // browseQueue answers XML under QueueContext, which convert2CurrentQueueItem parses into a
        // name and a track list.
        SourceCurrentQueueItem mix = CurrentQueueController.convert2CurrentQueueItem(call(cb -> pq.browseQueue("Mix", d, cb)).get("QueueContext"));
        assertEquals("Mix", mix.Name);
        assertEquals(2, mix.tracksList.size());
        AlbumInfo b = mix.tracksList.get(1);
        // The DIDL res duration 0:03:05 is expected as 185 seconds: 3 × 60 + 5.
        assertEquals("Song b|Band|" + MEDIA + "b.mp3|185", b.title + "|" + b.artist + "|" + b.playUri + "|" + b.duration);
    }

    @Test
    public void alexaStatusIsReadFromTheSpeaker() {
        DeviceItem den = found(IP);
        // Logging out first makes the starting status known whatever an earlier test left.
        call(cb -> pq.getUserLogout("ALEXA", device(IP), cb));
        // The status is read through the DeviceItem, not the cling Device.
        assertTrue(call(cb -> AlexaLoginStatus.getLoginStatus(den, "ALEXA", cb)).get("UserInfo").contains("\"msg\":\"not login\""));
        call(cb -> pq.getUserLogin(device(IP), "ALEXA", "amy", "", "token", cb));
        assertTrue(call(cb -> AlexaLoginStatus.getLoginStatus(den, "ALEXA", cb)).get("UserInfo").contains("\"msg\":\"login\""));
    }

    /** A queue as the speaker takes it: one track whose metadata is an escaped DIDL-Lite item. */
    static String queue(String name, String track) {
        // The item sets title "Song " plus track, artist Band and res text MEDIA + track + ".mp3",
        // matching what the queue test asserts.
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>Song "
                + track + "</dc:title><upnp:artist>Band</upnp:artist><res duration=\"0:03:05\">" + MEDIA + track + ".mp3</res></item></DIDL-Lite>";
        // The DIDL is escaped by XmlUtilPlayQueue.Encode so it sits inside Metadata as text, not
        // as nested elements of the playlist XML.
        return "<?xml version=\"1.0\"?>\n<PlayList>\n<ListName>" + name + "</ListName>\n<ListInfo></ListInfo>\n<Tracks>\n<Track1><URL>"
                + MEDIA + track + ".mp3</URL><Metadata>" + XmlUtilPlayQueue.Encode(didl) + "</Metadata></Track1>\n</Tracks>\n</PlayList>";
    }

    @Test
    public void stoppedSearchLeavesNoServiceToSearchWith() {
        // Waits for discovery first, so a search is running when it is stopped.
        found(IP);
        WiimuUpnpTemplate template = WiimuUpnpApplication.instance.getWiimuUpnpTemplate();
        template.stopUpnpSearch();
        assertNull(template.getControlPoint());
    }
}
