package com.android.wiimu.example;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.ble.BleSetupTest;
import com.android.wiimu.ble.BleSpeaker;
import com.android.wiimu.directlink.DirectLinkTest;
import com.android.wiimu.mediaserver.MediaServerTest;
import com.android.wiimu.mediaserver.MediaStoreStandIn;
import com.android.wiimu.softlink.SoftlinkTest;
import com.android.wiimu.softlink.modle.ApScanItem;
import com.android.wiimu.utils.ByteIntConverter;
import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.CurrentQueueController;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceCurrentQueueItem;
import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;
import com.android.wiimu.upnp.DlnaPlayerData;
import com.android.wiimu.upnp.IWiimuPlayQueue;
import com.android.wiimu.upnp.IWiimuRenderingControl;
import com.android.wiimu.upnp.Sdk;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.android.wiimu.upnp.impl.WiimuUpnpActionCaller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.ContentItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.model.meta.Device;

import standin.StandIns;

/**
 * The speaker SDK as an app uses it, against a speaker stand-in at 127.0.0.2: the SDK's search finds it, then its
 * state is read, its volume set and read back, and a play queue created and browsed. Then Wi-Fi setup over BLE (a BLE
 * speaker, then a speaker stand-in at 127.0.0.44), in AP mode (127.0.0.45) and by direct link (127.0.0.46), and the
 * phone's media server browsed over UPnP.
 * Run: {@code mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class SdkExample {
    /**
     * Each speaker gets its own loopback address so they all serve side by side. MEDIA is where
     * the queued tracks point.
     */
    static final String IP = "127.0.0.2", MEDIA = "http://" + IP + "/media/", BLE = "127.0.0.44", AP = "127.0.0.45", DIRECT = "127.0.0.46";

    @Test
    public void run() throws Exception {
        Process speaker = Sdk.speaker(IP, "Kitchen");
        // Speakers started later are added here, so the finally stops them all even when a step
        // throws midway.
        List<Process> speakers = new ArrayList<>();
        try {
            WiimuUpnpApplication app = WiimuUpnpApplication.instance;
            app.startUpnpSearch(0); // an SSDP search now, then every 6 s
            // Only master items are searched, and the speaker is matched by the uuid that Sdk.uuid
            // gives for its address.
            DeviceItem item = Sdk.await("the speaker", 30, () -> WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems().stream()
                    .filter(found -> found.getUpnp_uuid().equals(Sdk.uuid(IP))).findAny().orElse(null));
            System.out.println("found " + item.getDevStatus().getDeviceName() + " at " + item.getDevStatus().getIP() + ", "
                    + item.getUpnp_uuid() + ", " + item.getPendSlave() + ", firmware " + item.getDevStatus().getFirmware());
            // The UPnP calls below need the cling Device, looked up by the same uuid.
            Device device = DlnaPlayerData.me().getMediaRenderByuuid(item.getUpnp_uuid());

            Map<String, String> info = Sdk.call(cb -> WiimuUpnpActionCaller.getAVTransportHelper().getInfoEx(device, cb));
            System.out.println("state " + info.get("CurrentTransportState") + ", volume " + info.get("CurrentVolume")
                    + ", channel " + info.get("CurrentChannel") + ", loop mode " + info.get("LoopMode"));

            IWiimuRenderingControl rc = WiimuUpnpActionCaller.getRenderingControlHelper();
            // Sdk.call returns only with the answer, so the set is done before the read back is
            // sent.
            Sdk.call(cb -> rc.setVolume(45, device, cb));
            System.out.println("volume set to 45, read back " + Sdk.call(cb -> rc.getVolume(device, cb)).get("CurrentVolume"));

            IWiimuPlayQueue pq = WiimuUpnpActionCaller.getPlayQueueHelper();
            Sdk.call(cb -> pq.createQueue("<?xml version=\"1.0\"?>\n<PlayList>\n<ListName>Morning</ListName>\n<ListInfo></ListInfo>\n<Tracks>\n"
                    + track(1, "Sunrise") + track(2, "Coffee") + "</Tracks>\n</PlayList>", device, cb));
            // browseQueue asks by the ListName given in createQueue, "Morning".
            SourceCurrentQueueItem queue = CurrentQueueController.convert2CurrentQueueItem(
                    Sdk.call(cb -> pq.browseQueue("Morning", device, cb)).get("QueueContext"));
            System.out.println("queue " + queue.Name + " created and browsed, " + queue.tracksList.size() + " tracks:");
            for (AlbumInfo track : queue.tracksList)
                System.out.println("  " + track.title + " by " + track.artist + ", " + track.duration + " s, " + track.playUri);

            // Wi-Fi setup over BLE: a speaker in setup mode (played through the Bluetooth shadows) gets the Wi-Fi, then shows on the LAN
            BleSpeaker ble = new BleSpeaker("00:22:6C:00:00:44", "Speaker-BLE", "linkplay", "Home-WiFi", "secret");
            BlockingQueue<Object> bleOutcome = new LinkedBlockingQueue<>();
            // Returns once the phone has written the credentials, so join can answer them on the
            // next line.
            BleSetupTest.setUp(ble, "Home-WiFi", "secret", bleOutcome);
            System.out.println("BLE: " + ble.device.getName() + " got " + String.join("/", ble.credentials()) + ", replied " + ble.join(true, BLE, Sdk.uuid(BLE)));
            // Started after the reply. It serves at BLE and announces Sdk.uuid(BLE), the uuid the
            // reply named.
            speakers.add(Sdk.speaker(BLE, "Hall"));
            DeviceItem hall = (DeviceItem) Sdk.await("the BLE speaker on the LAN", 40, bleOutcome::poll);
            System.out.println("BLE setup done: " + hall.getDevStatus().getDeviceName() + " at " + hall.getDevStatus().getIP() + ", " + hall.getUpnp_uuid());

            // Wi-Fi setup in AP mode: the phone on a speaker's hotspot (gateway 127.0.0.45) has it join Home-WiFi
            speakers.add(StandIns.speaker(AP, "Loft", Sdk.uuid(AP), "setup"));
            BlockingQueue<Object> apOutcome = new LinkedBlockingQueue<>();
            ApScanItem home = SoftlinkTest.onHotspot(AP, apOutcome);
            SoftlinkTest.connect(home, "secret", apOutcome);
            DeviceItem loft = (DeviceItem) Sdk.await("the AP-mode speaker online", 60, apOutcome::poll);
            System.out.println("AP mode: " + loft.getDevStatus().getDeviceName() + " joined " + ByteIntConverter.convertHex2GBK(home.SSID)
                    + " (channel " + home.Channel + ", " + home.Auth + "/" + home.Encry + "), online, netstat " + loft.getDevStatus().getNetstat());

            // direct link: on a speaker's hotspot, the speaker joins Home-WiFi and is back once the phone is there too
            speakers.add(StandIns.speaker(DIRECT, "Study", Sdk.uuid(DIRECT), "setup"));
            // Prints "success" or "timeout"; the phone goes back to Home-WiFi, as the speaker
            // does.
            System.out.println("direct link: Study to Home-WiFi: " + DirectLinkTest.link(DIRECT, "Home-WiFi", "secret"));

            // the phone's media server: a song in the media store, browsed over UPnP and fetched at the URL its DIDL-Lite names
            Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.DATA, MediaServerTest.file("Music/Example/Song.mp3", "ID3 example song").getPath());
            // The song is inserted before the browse below, which then lists it.
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
            // Only items are printed, not containers, each with the text fetched at its resource
            // URL.
            for (ContentItem node : MediaServerTest.browse(MediaServerTest.publish(), MediaServerTest.ROOT, new ArrayList<>()))
                if (!node.isContainer()) System.out.println("media server: " + node.getItem().getTitle() + " at " + node.getItem().getFirstResource().getValue()
                        + " serves \"" + new String(MediaServerTest.get(node.getItem().getFirstResource().getValue())) + "\"");
        } finally {
            speaker.destroy();
            speakers.forEach(Process::destroy);
        }
    }

    /**
     * One Track element, numbered n, whose URL and DIDL-Lite res both point at MEDIA plus n.mp3.
     */
    static String track(int n, String title) {
        // The duration is "0:0" + (n + 2) + ":30", so track 1 lasts 0:03:30 and track 2 lasts
        // 0:04:30. From n = 8 the minutes gain a digit after the 0, giving 0:010:30.
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + n + "\" parentID=\"0\" restricted=\"1\"><dc:title>"
                + title + "</dc:title><upnp:artist>The Stand-ins</upnp:artist><res duration=\"0:0" + (n + 2) + ":30\">" + MEDIA + n
                + ".mp3</res></item></DIDL-Lite>";
        // The DIDL-Lite goes inside Metadata through XmlUtilPlayQueue.Encode, not as raw markup.
        return "<Track" + n + "><URL>" + MEDIA + n + ".mp3</URL><Metadata>" + XmlUtilPlayQueue.Encode(didl) + "</Metadata></Track" + n + ">\n";
    }
}
