/*
 * Converts between a single MusicTrack and DIDL-Lite XML, and builds tracks either from loose
 * fields or from an AlbumInfo record. Both builders give every track the fixed id and parent id
 * "100", the MIME type "a/a" and a "Performer" role for the artist. One DIDLParser is shared by
 * marshall and unmarshall.
 */
package org.lanvalia.mediaserver;

import com.android.wiimu.model.AlbumInfo;

import java.net.URI;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class MusicTrackUtil {
	static DIDLParser parser = new DIDLParser();

	/**
	 * Always returns null; callers must null-check the result.
	 */
	public static MusicTrack create() {
		return null;
	}

	public static MusicTrack create(long size, String url, String titile, String creator, String album, String artist, String albumArtUrl) {
		Res res = new Res(new MimeType("a", "a"), size, url);
		MusicTrack musicTrack = new MusicTrack("100", "100", titile, creator, album, new PersonWithRole(artist, "Performer"), res);
		// URI.create throws IllegalArgumentException when albumArtUrl is not a valid URI, so the
		// caller has to supply a well-formed string.
		musicTrack.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(albumArtUrl)));
		return musicTrack;
	}
	
	public static MusicTrack create(AlbumInfo mp3) {
		// The record's duration is passed as the Res size and playUri as its URL, and albumArtURI
		// goes through the same URI.create check as above.
		Res res = new Res(new MimeType("a", "a"), Long.valueOf(mp3.duration), mp3.playUri);
		MusicTrack musicTrack = new MusicTrack("100", "100", mp3.title, mp3.creator, mp3.album, new PersonWithRole(mp3.artist, "Performer"), res);
		musicTrack.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(mp3.albumArtURI)));
		return musicTrack;
	}

	/**
	 * Wraps the track as the only item of a new DIDLContent and serializes it with the shared
	 * parser.
	 */
	public static String marshall(MusicTrack musicTrack) throws ParserConfigurationException, TransformerException {
		DIDLContent mc = new DIDLContent();
		mc.addItem(musicTrack);
		return parser.generate(mc, true);
	}

	/**
	 * Parse errors are printed and yield null, and so does XML whose first item is missing or is
	 * not a MusicTrack; any items after the first are ignored.
	 */
	public static MusicTrack unmarshall(String musicTrackXml) {
		DIDLContent didlContent = null;
		try {
			didlContent = parser.parse(musicTrackXml);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MusicTrack musicTrack = null;
		if (didlContent != null) {
			List<Item> items = didlContent.getItems();
			if (items != null && items.size() > 0) {
				Item tempMusic = items.get(0);
				if (tempMusic instanceof MusicTrack) {
					musicTrack = (MusicTrack) tempMusic;
				}
			}
		}

		return musicTrack;
	}
}
