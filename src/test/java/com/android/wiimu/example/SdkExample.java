package com.android.wiimu.example;

import com.android.wiimu.app.WiimuUpnpApplication;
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

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.model.meta.Device;

/**
 * The speaker SDK as an app uses it, against a speaker stand-in at 127.0.0.2: the SDK's search finds it, then its
 * state is read, its volume set and read back, and a play queue created and browsed.
 * Run: {@code mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class SdkExample {
    static final String IP = "127.0.0.2", MEDIA = "http://" + IP + "/media/";

    @Test
    public void run() throws Exception {
        Process speaker = Sdk.speaker(IP, "Kitchen");
        try {
            WiimuUpnpApplication app = WiimuUpnpApplication.instance;
            app.startUpnpSearch(0); // an SSDP search now, then every 6 s
            DeviceItem item = Sdk.await("the speaker", 30, () -> WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems().stream()
                    .filter(found -> found.getUpnp_uuid().equals(Sdk.uuid(IP))).findAny().orElse(null));
            System.out.println("found " + item.getDevStatus().getDeviceName() + " at " + item.getDevStatus().getIP() + ", "
                    + item.getUpnp_uuid() + ", " + item.getPendSlave() + ", firmware " + item.getDevStatus().getFirmware());
            Device device = DlnaPlayerData.me().getMediaRenderByuuid(item.getUpnp_uuid());

            Map<String, String> info = Sdk.call(cb -> WiimuUpnpActionCaller.getAVTransportHelper().getInfoEx(device, cb));
            System.out.println("state " + info.get("CurrentTransportState") + ", volume " + info.get("CurrentVolume")
                    + ", channel " + info.get("CurrentChannel") + ", loop mode " + info.get("LoopMode"));

            IWiimuRenderingControl rc = WiimuUpnpActionCaller.getRenderingControlHelper();
            Sdk.call(cb -> rc.setVolume(45, device, cb));
            System.out.println("volume set to 45, read back " + Sdk.call(cb -> rc.getVolume(device, cb)).get("CurrentVolume"));

            IWiimuPlayQueue pq = WiimuUpnpActionCaller.getPlayQueueHelper();
            Sdk.call(cb -> pq.createQueue("<?xml version=\"1.0\"?>\n<PlayList>\n<ListName>Morning</ListName>\n<ListInfo></ListInfo>\n<Tracks>\n"
                    + track(1, "Sunrise") + track(2, "Coffee") + "</Tracks>\n</PlayList>", device, cb));
            SourceCurrentQueueItem queue = CurrentQueueController.convert2CurrentQueueItem(
                    Sdk.call(cb -> pq.browseQueue("Morning", device, cb)).get("QueueContext"));
            System.out.println("queue " + queue.Name + " created and browsed, " + queue.tracksList.size() + " tracks:");
            for (AlbumInfo track : queue.tracksList)
                System.out.println("  " + track.title + " by " + track.artist + ", " + track.duration + " s, " + track.playUri);
        } finally {
            speaker.destroy();
        }
    }

    static String track(int n, String title) {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + n + "\" parentID=\"0\" restricted=\"1\"><dc:title>"
                + title + "</dc:title><upnp:artist>The Stand-ins</upnp:artist><res duration=\"0:0" + (n + 2) + ":30\">" + MEDIA + n
                + ".mp3</res></item></DIDL-Lite>";
        return "<Track" + n + "><URL>" + MEDIA + n + ".mp3</URL><Metadata>" + XmlUtilPlayQueue.Encode(didl) + "</Metadata></Track" + n + ">\n";
    }
}
