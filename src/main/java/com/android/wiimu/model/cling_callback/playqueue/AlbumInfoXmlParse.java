package com.android.wiimu.model.cling_callback.playqueue;

import com.android.wiimu.model.AlbumInfo;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the DIDL-Lite item of a queue track's metadata into an AlbumInfo: dc:title, dc:creator,
 * upnp:artist, upnp:album, upnp:albumArtURI, and the first non-blank res as playUri with its
 * duration attribute in seconds. Prefixes are ignored (the parser is not namespace aware, as
 * speakers send undeclared ones). Never null: text that does not parse leaves the defaults.
 */
public class AlbumInfoXmlParse {

	public static AlbumInfo convert2AlbumInfo(String xml) {
		final AlbumInfo info = new AlbumInfo();
		if (xml == null || xml.trim().length() == 0) {
			return info;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(new ByteArrayInputStream(xml.trim().getBytes("utf-8")), new DefaultHandler() {
				StringBuilder text = new StringBuilder();
				String resDuration;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					text.setLength(0);
					if (name(qName).equals("res")) {
						resDuration = attrs.getValue("duration");
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					String value = text.toString().trim();
					text.setLength(0);
					String name = name(qName);
					if (name.equals("title")) {
						info.title = value;
					} else if (name.equals("creator")) {
						info.creator = value;
					} else if (name.equals("artist")) {
						info.artist = value;
					} else if (name.equals("album")) {
						info.album = value;
					} else if (name.equals("albumArtURI")) {
						info.albumArtURI = value;
					} else if (name.equals("res") && value.length() > 0 && info.playUri.length() == 0) {
						info.playUri = value;
						long seconds = toSeconds(resDuration);
						if (seconds >= 0) {
							info.duration = seconds;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// As AlbumInfo.convertFromItem: either of creator and artist stands in for the other.
		if (info.artist.length() == 0) {
			info.artist = info.creator;
		} else if (info.creator.length() == 0) {
			info.creator = info.artist;
		}
		return info;
	}

	/**
	 * QPlay tracks carry the same DIDL-Lite item, and their play URI is only in its res.
	 */
	public static AlbumInfo convertQplayMeta2AlbumInfo(String xml) {
		return convert2AlbumInfo(xml);
	}

	private static String name(String qName) {
		return qName.substring(qName.indexOf(':') + 1);
	}

	/**
	 * "H:MM:SS" with an optional fraction, e.g. "0:03:25.000" gives 205; -1 when absent or bad.
	 */
	private static long toSeconds(String time) {
		if (time == null) {
			return -1;
		}
		try {
			long seconds = 0;
			for (String part : time.trim().split(":")) {
				seconds = seconds * 60 + (long) Double.parseDouble(part);
			}
			return seconds;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
