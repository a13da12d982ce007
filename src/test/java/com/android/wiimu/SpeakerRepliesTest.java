/*
 * Robolectric unit tests that feed hand-written speaker replies to the SDK's parsers and check the
 * fields they fill. Each test builds its input inline: status JSON for WiimuDeviceUtils, DIDL-Lite
 * for AlbumInfoXmlParse, and queue XML for the queue controllers, with track metadata first passed
 * through XmlUtilPlayQueue.Encode. Results are often joined with "|" so one assertEquals checks
 * several fields at once.
 */
package com.android.wiimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.DeviceItemStatus;
import com.android.wiimu.model.cling_callback.playqueue.AlbumInfoXmlParse;
import com.android.wiimu.model.cling_callback.playqueue.actionqueue.BrowseActionQueueController;
import com.android.wiimu.model.cling_callback.playqueue.actionqueue.BrowseActionQueueItem;
import com.android.wiimu.model.cling_callback.playqueue.actionqueue.TonesQueueHandler;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.CurrentQueueController;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceCurrentQueueItem;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.TotalQueueController;
import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;
import com.android.wiimu.utils.WiimuDeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the SDK reads speakers' replies: the status JSON, the slave list and queue XML with DIDL-Lite metadata. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerRepliesTest {

    @Test
    public void statusJsonKeepsDefaultsAndDropsThePskOfAnUnsecuredSpeaker() {
        // The unsecured reply gives securemode "0" and a psk, plus eth2 as the address, and omits
        // internet and any version.
        DeviceItemStatus open = WiimuDeviceUtils.getMasterDeviceStatus("{\"eth2\":\"127.0.0.3\",\"securemode\":\"0\",\"psk\":\"x\"}");
        DeviceItemStatus secured = WiimuDeviceUtils.getMasterDeviceStatus("{\"securemode\":\"1\",\"psk\":\"x\",\"internet\":1}");
        // Expected: the IP comes from eth2, the psk becomes an empty string, and internet -1 and
        // version 0.0.0 are the defaults for missing keys.
        assertEquals("127.0.0.3||-1|0.0.0", open.getIP() + "|" + open.getPsk() + "|" + open.getInternet() + "|" + open.getNewVer());
        // With securemode "1" the same psk survives, and a present internet key overrides the -1
        // default.
        assertEquals("x|1", secured.getPsk() + "|" + secured.getInternet());
        // A plain error word instead of JSON must raise IllegalArgumentException rather than
        // return a status.
        assertThrows(IllegalArgumentException.class, () -> WiimuDeviceUtils.getMasterDeviceStatus("Failed"));
    }

    @Test
    public void slaveListThatIsNoJsonGivesNoListAndOneWithoutSlavesAnEmptyOne() {
        // A reply that is not JSON gives null, so callers can tell it apart from a speaker with no
        // slaves.
        assertNull(WiimuDeviceUtils.getSlaveDevices("unknown command"));
        assertTrue(WiimuDeviceUtils.getSlaveDevices("{\"slaves\":0}").isEmpty());
    }

    @Test
    public void metadataTakesTheFirstPlayableResAndTheCreatorForAMissingArtist() {
        // The first res holds only a space and is skipped; the second's duration 0:03:25.500 gives
        // 0*3600 + 3*60 + 25 = 205 seconds, with the fraction dropped. With no artist element,
        // dc:creator fills artist.
        AlbumInfo info = AlbumInfoXmlParse.convert2AlbumInfo("<DIDL-Lite><item><dc:title>Song</dc:title><dc:creator>Band</dc:creator>"
                + "<res duration=\"0:00:01\"> </res><res duration=\"0:03:25.500\">http://127.0.0.3/media/s.mp3</res></item></DIDL-Lite>");
        assertEquals("Song|Band|http://127.0.0.3/media/s.mp3|205", info.title + "|" + info.artist + "|" + info.playUri + "|" + info.duration);
    }

    @Test
    public void queueDropsTracksWithNothingToPlayAndReadsQplayTracksFromTheirMetadata() {
        // Encode prepares the DIDL for embedding as the text of a Metadata element.
        String didl = XmlUtilPlayQueue.Encode("<DIDL-Lite><item><dc:title>Q</dc:title><res>http://127.0.0.3/q.mp3</res></item></DIDL-Lite>");
        String noRes = XmlUtilPlayQueue.Encode("<DIDL-Lite><item><dc:title>N</dc:title></item></DIDL-Lite>");
        // Track1 has an empty URL and metadata without res, so nothing can play and it is dropped;
        // Track2 is kept with its own URL, leaving one track in list Mix.
        SourceCurrentQueueItem plain = CurrentQueueController.convert2CurrentQueueItem(queue("<Track1><URL></URL><Metadata>" + noRes
                + "</Metadata></Track1>\n<Track2><URL>http://127.0.0.3/b.mp3</URL><Metadata>" + noRes + "</Metadata></Track2>"));
        assertEquals("Mix 1 http://127.0.0.3/b.mp3", plain.Name + " " + plain.tracksList.size() + " " + plain.tracksList.get(0).playUri);
        // Here the URL is empty but the qplay track's metadata has a res, so playUri comes from
        // the DIDL and Source becomes sourceType.
        AlbumInfo q = CurrentQueueController.convert2CurrentQueueItem(queue(
                "<Track1><URL></URL><Metadata>" + didl + "</Metadata><Source>qplay</Source></Track1>")).tracksList.get(0);
        assertEquals("Q|http://127.0.0.3/q.mp3|qplay", q.title + "|" + q.playUri + "|" + q.sourceType);
    }

    /**
     * Wraps track elements in the PlayList shape the controller reads, with list name Mix and an
     * empty ListInfo.
     */
    static String queue(String tracks) {
        return "<PlayList>\n<ListName>Mix</ListName>\n<ListInfo></ListInfo>\n<Tracks>\n" + tracks + "\n</Tracks>\n</PlayList>";
    }

    @Test
    public void prettyPrintedTrackKeepsItsUrlAndSourceWithoutTheWhitespaceAfterThem() {
        String didl = XmlUtilPlayQueue.Encode("<DIDL-Lite><item><dc:title>W</dc:title><res>http://127.0.0.3/w.mp3</res></item></DIDL-Lite>");
        // URL and Source are followed by newlines and indentation, which must not end up in
        // playUri or sourceType.
        AlbumInfo w = CurrentQueueController.convert2CurrentQueueItem(queue("<Track1>\n  <URL>http://127.0.0.3/w.mp3</URL>\n  <Metadata>" + didl
                + "</Metadata>\n  <Source>Local</Source>\n</Track1>")).tracksList.get(0);
        assertEquals("http://127.0.0.3/w.mp3|Local", w.playUri + "|" + w.sourceType);
    }

    @Test
    public void totalQueueGivesTheCurrentNameAndPresetsKeptApartFromTheSource() {
        String preset = "<Name>Rock</Name>\n<PresetName>Rock FM</PresetName>\n<PresetKey>2</PresetKey>\n<Source>iHeartRadio</Source>";
        BrowseActionQueueItem total = BrowseActionQueueController.convert2ActionQueueItem("<?xml version=\"1.0\"?>\n<PlayListInfo>\n"
                + "<TotalQueue>2</TotalQueue>\n<CurrentPlayList>\n<Name>Rock</Name>\n</CurrentPlayList>\n<List1>\n<Name>Mix</Name>\n</List1>\n"
                + "<List2>\n" + preset + "\n</List2>\n</PlayListInfo>");
        // The lookup matches on Source, not Name: List2 is found by its source string and keeps
        // Name Rock, PresetName and PresetKey apart, while List1 has no Source.
        SourceItemBase rock = total.findSourceItemsByName("iHeartRadio").get(0);
        assertEquals("Rock|Rock|Rock FM|2", total.CurrentName + "|" + rock.Name + "|" + rock.PresetName + "|" + rock.PresetKey);
        // TonesQueueHandler reads the same preset fields from a single ListRoot element.
        SourceItemBase tones = new TonesQueueHandler("<ListRoot>\n" + preset + "\n</ListRoot>").parse();
        assertEquals("iHeartRadio|Rock FM|2", tones.Source + "|" + tones.PresetName + "|" + tones.PresetKey);
    }

    @Test
    public void firstListOfATotalQueueIsReadApartFromTheCurrentPlayList() {
        // List1 carries one source and List2 matches the current list's name, so the two
        // controllers are checked against one reply.
        String reply = "<?xml version=\"1.0\"?>\n<PlayListInfo>\n<TotalQueue>2</TotalQueue>\n<CurrentPlayList>\n<Name>Pandora</Name>\n</CurrentPlayList>\n"
                + "<List1>\n<Name>Rock</Name>\n<Source>iHeartRadio</Source>\n</List1>\n<List2>\n<Name>Pandora</Name>\n<Source>Pandora</Source>\n</List2>\n</PlayListInfo>";
        assertEquals("Rock", BrowseActionQueueController.convert2ActionQueueItem(reply).findSourceItemsByName("iHeartRadio").get(0).Name);
        assertEquals(1, TotalQueueController.convert2TotalQueueItem(reply).QueueList.size()); // Pandora's list, not the iHeartRadio one
    }
}
