/*
 * Publishes a MediaServer over the media store that MediaStoreStandIn provides, adds its device to
 * the app's UPnP registry and waits until DlnaPlayerData lists it, then browses its
 * ContentDirectory through the app's control point. publish, browse, get and file are public
 * static so other tests can reuse them, and statuses gathers browse status updates for each test
 * instance. The main test scans audio files into the store, inserts a photo, browses the root and
 * the image folder, and fetches every resource URL to compare bytes. It then checks
 * DlnaBrowseCallback's toast and a DIDL-Lite round trip. The other two tests cover an empty folder
 * and an item without a resource.
 */
package com.android.wiimu.mediaserver;

import static com.android.wiimu.upnp.Sdk.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.upnp.DlnaPlayerData;
import com.android.wiimu.upnp.Sdk;

import java.io.File;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.ContentItem;
import org.lanvalia.mediaserver.ContentItemData;
import org.lanvalia.mediaserver.ContentNode;
import org.lanvalia.mediaserver.ContentTree;
import org.lanvalia.mediaserver.MediaServer;
import org.lanvalia.mediaserver.MusicTrackUtil;
import org.lanvalia.mediaserver.audio.AudioScanner;
import org.lanvalia.mediaserver.audio.IAudioScanListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.error.browse.BrowseTreeCallback;
import org.teleal.cling.support.error.browse.DlnaBrowseCallback;
import org.teleal.cling.support.error.callback.BrowseCallback;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * The phone's media server (job 30): audio and images in the media store are published in the app's UPnP registry,
 * browsed over UPnP into DIDL-Lite, served at the URLs the DIDL names and read back by the browse callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sdk.Host.class)
public class MediaServerTest {
    /**
     * The DIDL root, id "0" with parent "-1", where browses of the whole tree start.
     */
    public static final Container ROOT = new Container("0", "-1", "Root", "", new DIDLObject.Class("object.container"), 0);
    /**
     * BrowseTreeCallback may add status updates from another thread while the test thread reads
     * this list.
     */
    final List<BrowseCallback.Status> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** The media server over the media store, added to the app's registry: its ContentDirectory as the SDK lists it. */
    public static Service publish() throws Exception {
        // The same address is what queryImgUrlByIP and getItemsWithIP are later asked about.
        MediaServer.setLocalIp("127.0.0.1");
        MediaServer server = new MediaServer(InetAddress.getLoopbackAddress());
        // Both searches read the media store as it stands; the main test inserts its tracks and
        // photo before calling publish.
        MediaServer.searchAudios();
        MediaServer.searchImage();
        // await polls until DlnaPlayerData counts a media server, then takes the first one listed.
        WiimuUpnpApplication.upnpservice.getRegistry().addDevice(server.getDevice());
        Device listed = await("the media server listed", 10, () -> DlnaPlayerData.me().getMediaServerCount() > 0
                ? DlnaPlayerData.me().getMediaServers().getItem(0) : null);
        return listed.findService(new UDAServiceType("ContentDirectory"));
    }

    /** The folder's children as BrowseTreeCallback reads them back; its status updates go to statuses. */
    public static List<ContentItem> browse(Service directory, Container folder, List<BrowseCallback.Status> statuses) {
        // handleNodes may run on another thread, so the items pass through a blocking queue that
        // the test thread polls.
        BlockingQueue<List<ContentItem>> nodes = new LinkedBlockingQueue<>();
        WiimuUpnpApplication.upnpservice.getControlPoint().execute(new BrowseTreeCallback(directory, folder) {
            public void handleNodes(ArrayList<ContentItem> items) {
                nodes.add(items);
            }

            @Override
            public void updateStatus(Status status) {
                statuses.add(status);
            }
        });
        // nodes::poll gives null until the callback has added its list, which await treats as not
        // done yet.
        return await("the browse of " + folder.getId(), 10, nodes::poll);
    }

    public static byte[] get(String url) throws Exception {
        // Proxy.NO_PROXY connects directly even when a proxy is configured, and readAllBytes reads
        // the whole body.
        return new URL(url).openConnection(Proxy.NO_PROXY).getInputStream().readAllBytes();
    }

    public static File file(String path, String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        return f;
    }

    @Test
    public void mediaStoreFilesAreBrowsedAndServed() throws Exception {
        // The contents are short text that the test later compares byte for byte with what the
        // server serves.
        File morning = file("Music/Stand-ins/Morning.mp3", "ID3 morning"), evening = file("Music/Stand-ins/Evening.mp3", "ID3 evening");
        File cover = file("Music/Stand-ins/cover.jpg", "JPEG cover"), beach = file("DCIM/beach.png", "PNG beach");
        BlockingQueue<List<File>> scanned = new LinkedBlockingQueue<>();
        // onScanCompleted hands the scanned list to the queue the test waits on.
        AudioScanner.scanAudios(WiimuUpnpApplication.instance, null, new IAudioScanListener() {
            public void onScanStart() {
            }

            public void onScanning(File currentFile) {
            }

            public void onScanCompleted(List<File> fileList) {
                scanned.add(fileList);
            }
        });
        assertEquals(2, await("the audio scan", 10, scanned::poll).size()); // the scanner put both in the media store
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, beach.getPath()); // a photo the camera put there
        // Only DATA is given; MediaStoreStandIn.insert derives image/png and media type 1 from the
        // .png ending.
        WiimuUpnpApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Service directory = publish();

        // A TreeMap orders the entries by title, so the expected string does not depend on browse
        // order.
        Map<String, String> served = new TreeMap<>();
        ContentItem images = null;
        for (ContentItem node : browse(directory, ROOT, statuses)) {
            // The root's only container is expected to be the image folder; the loop keeps the
            // last container it meets.
            if (node.isContainer()) images = node;
            else served.put(node.getItem().getTitle(), new String(get(node.getItem().getFirstResource().getValue())));
        }
        // The expected titles keep the .mp3 ending, although MediaStoreStandIn stores titles
        // without it.
        assertEquals("{Evening.mp3=ID3 evening, Morning.mp3=ID3 morning}", served.toString());

        // If the root held no container, images is still null and this line throws a
        // NullPointerException.
        List<ContentItem> pictures = browse(directory, images.getContainer(), statuses);
        for (ContentItem picture : pictures) {
            // Pictures not titled beach are compared with cover.jpg, the album art copied for the
            // two tracks.
            File f = picture.getItem().getTitle().equals("beach") ? beach : cover;
            assertArrayEquals(Files.readAllBytes(f.toPath()), get(picture.getItem().getFirstResource().getValue()));
        }
        assertEquals(1 + 2, pictures.size()); // the photo and each track's album art, copied by ImageSaveTask
        // Every image URL recorded for the loopback address must serve the cover text.
        for (String coverUrl : ContentItemData.me().queryImgUrlByIP("127.0.0.1").values())
            assertEquals("JPEG cover", new String(get(coverUrl)));

        // DlnaBrowseCallback reports through a toast, so it is given a real Activity, and the
        // toast text carries the item count.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WiimuUpnpApplication.upnpservice.getControlPoint().execute(
                new DlnaBrowseCallback(directory, images.getContainer().getId(), BrowseFlag.DIRECT_CHILDREN, activity));
        // Three items in the image folder, as counted above.
        assertEquals("DLNA received :3", await("the toast", 10, ShadowToast::getTextOfLatestToast));

        // a track the app hands a speaker: its DIDL-Lite metadata names the URL the server serves it at
        AlbumInfo track = ContentItemData.me().getItemsWithIP("127.0.0.1").stream().filter(t -> t.title.equals("Morning.mp3")).findAny().orElseThrow();
        // create builds a MusicTrack from the AlbumInfo, marshall writes it as DIDL-Lite and
        // unmarshall parses it back, so the title and URL checked next have survived both
        // directions.
        MusicTrack read = MusicTrackUtil.unmarshall(MusicTrackUtil.marshall(MusicTrackUtil.create(track)));
        assertEquals("Morning.mp3 ID3 morning", read.getTitle() + " " + new String(get(read.getFirstResource().getValue())));
    }

    @Test
    public void emptyFolderBrowsesToNoContent() throws Exception {
        Service directory = publish(); // nothing in the media store: the Images folder is empty
        // Container "3" under the root is built here rather than browsed, and stands for the
        // Images folder.
        assertEquals(0, browse(directory, new Container("3", "0", "Images", "", new DIDLObject.Class("object.container"), 0),
                statuses).size());
        // await accepts the list only when it holds exactly two statuses: LOADING, then
        // NO_CONTENT.
        assertEquals(List.of(BrowseCallback.Status.LOADING, BrowseCallback.Status.NO_CONTENT),
                await("the browse status", 5, () -> statuses.size() == 2 ? statuses : null));
    }

    @Test
    public void browsedItemWithoutResourceIsCounted() throws Exception {
        Service directory = publish();
        // Container "5" goes into ContentTree directly, outside the media store, holding one
        // ImageItem that has no resource.
        Container notes = new Container("5", "0", "Notes", "", new DIDLObject.Class("object.container"), 0);
        notes.addItem(new ImageItem("note-1", "5", "Note", "unkown")); // listed with no resource
        ContentTree.addNode("5", new ContentNode("5", notes));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WiimuUpnpApplication.upnpservice.getControlPoint().execute(new DlnaBrowseCallback(directory, "5", BrowseFlag.DIRECT_CHILDREN, activity));
        // The item without a resource still counts in the toast.
        assertEquals("DLNA received :1", await("the toast", 10, ShadowToast::getTextOfLatestToast));
    }
}
