/*
 * Turns a current-queue XML reply into a SourceCurrentQueueItem by regex and string splitting
 * rather than a full XML parse. It reads the list name and last play index, renames each numbered
 * Track element to ListRoot, then splits the Tracks body on the closing tag so that each piece is
 * one track. If "<Source>qplay" appears anywhere in the reply, every track goes through
 * parseQplayMetaData; otherwise each goes through AlbumHandler. Tracks that give no AlbumInfo or
 * an empty play URI are skipped.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.XMLUtil;
import com.android.wiimu.model.cling_callback.playqueue.AlbumInfoXmlParse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurrentQueueController {
	static final String ListRootStart = "<ListRoot>";
	static final String ListRoot = "ListRoot";
	static final String ListRootEnd = "</ListRoot>";

	public static SourceCurrentQueueItem convert2CurrentQueueItem(String xml) {
		SourceCurrentQueueItem queueItem = new SourceCurrentQueueItem();

		Pattern listNamePattern = Pattern.compile(
				"<PlayList>\r?\n?<ListName>(.*)</ListName>\r?\n?<ListInfo>",
				Pattern.MULTILINE | Pattern.DOTALL);
		Matcher listNameMatcher = listNamePattern.matcher(xml);
		// With DOTALL, the greedy group runs to the last closing ListName that is followed by
		// ListInfo, and any later find overwrites Name.
		while (listNameMatcher.find()) {
			queueItem.Name = listNameMatcher.group(1);
		}

		Pattern lastPlayIndexPattern = Pattern.compile("<LastPlayIndex>(.*)</LastPlayIndex>",
				Pattern.MULTILINE | Pattern.DOTALL);
		Matcher lastPlayIndexMatcher = lastPlayIndexPattern.matcher(xml);
		while (lastPlayIndexMatcher.find()) {
			queueItem.LastPlayIndex = lastPlayIndexMatcher.group(1);
		}
		
		// Renaming gives every track the same tag, so a single fixed string can split them, for
		// example "<Track1>a</Track1><Track2>b</Track2>" becomes
		// "<ListRoot>a</ListRoot><ListRoot>b</ListRoot>".
		String newXml = xml.replaceAll("<Track[0-9]+>", ListRootStart)
				.replaceAll("</Track[0-9]+>", ListRootEnd);

		// With MULTILINE, the opening Tracks tag must start a line and the closing tag must end
		// one.
		Pattern tracksPattern = Pattern.compile("^<Tracks>(.*)</Tracks>$", Pattern.MULTILINE | Pattern.DOTALL);
		Matcher tracksMatcher = tracksPattern.matcher(newXml);
		
		// The choice is made once for the whole reply, not per track.
		boolean isQplay = newXml.contains("<Source>qplay");

		while (tracksMatcher.find()) {
			String listRootString = tracksMatcher.group(1);

			// split removes the closing tag, so it is added back to each non-blank piece below,
			// while pieces of only whitespace, such as the text after the last track, are skipped.
			String[] items = listRootString.split(CurrentQueueController.ListRootEnd);

			for (int j = 0, size = items.length; j < size; j++) {

				String item = items[j];

				if (item.trim().length() > 0) {
					item += CurrentQueueController.ListRootEnd;
				} else
					continue;
				AlbumInfo albumInfo = null;
				if (isQplay) {
					albumInfo = parseQplayMetaData(item);
					if (albumInfo == null)
						continue;
					
				} else {
					AlbumHandler handler = new AlbumHandler(item);
					albumInfo = handler.parse();
					if ((albumInfo == null) || (albumInfo.playUri.length() <= 0))
						continue;
				}
					queueItem.tracksList.add(albumInfo);
				
			}
		}
		return queueItem;

	}

	/**
	 * Pulls the Metadata text out by regex and the Source text by indexOf, decodes the metadata
	 * with XMLUtil.Decode and converts it to an AlbumInfo. Returns null when there is no Metadata
	 * element, when playUri is empty or when anything throws; for example, a missing closing
	 * Source tag makes end -1 and substring throws.
	 */
	public static AlbumInfo parseQplayMetaData(String listRootString) {
		try {
			Pattern metadataPattern = Pattern.compile(
					"<Metadata>\r?\n?(.*)\r?\n?</Metadata>\r?\n?",
					Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.DOTALL);
			Matcher metadataMatcher = metadataPattern.matcher(listRootString);
			String metaString = null;
			if (metadataMatcher.find()) {
				metaString = metadataMatcher.group(1);
			}
			
			int start = listRootString.indexOf("<Source>"); 
			
			int end = listRootString.indexOf("</Source>"); 
			
			String source = listRootString.substring(start+"<Source>".length(), end);
			if (metaString != null) {
				AlbumInfo albumInfo = AlbumInfoXmlParse.convertQplayMeta2AlbumInfo(XMLUtil.Decode(metaString));
				albumInfo.sourceType = source;
				
				if ((albumInfo != null) && (albumInfo.playUri.length() > 0))
					return albumInfo;
				else
					return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
