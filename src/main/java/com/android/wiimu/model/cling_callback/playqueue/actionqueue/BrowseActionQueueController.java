/*
 * Turns a browse-queue XML reply into a BrowseActionQueueItem. Regexes first read the total and
 * the current list name. The PlayListInfo body is then split into one string per List element.
 * Each piece whose Source is iHeartRadio or SPOTIFY goes to the matching SAX handler, and the
 * parsed item is named and added to QueueList.
 */
package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.XMLUtil;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseActionQueueController {
	final static String ListRoot = "ListRoot";
	final static String ListRootStart = "<" + ListRoot + ">";
	final static String ListRootEnd = "</" + ListRoot + ">";

	public static BrowseActionQueueItem convert2ActionQueueItem(String xml) {
		BrowseActionQueueItem actionQueueItem = new BrowseActionQueueItem();
		// If nothing matches, TotalQueue and CurrentName keep their empty-string defaults; with
		// several matches, the last one wins.
		String regex = "<TotalQueue>(.*)</TotalQueue>\r?\n?<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>";
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(xml);
		while (matcher.find()) {
			actionQueueItem.TotalQueue = matcher.group(1);
			actionQueueItem.CurrentName = matcher.group(2);
		}
		// Giving List1, List2 and so on one shared tag name lets a single split string separate
		// them: "<List1>A</List1><List2>B</List2>" becomes two ListRoot elements.
		xml = xml.replaceAll("<List[0-9]+>", ListRootStart);
		xml = xml.replaceAll("</List[0-9]+>", ListRootEnd);
		String playListInfoRegex = "^<PlayListInfo>(.*)</PlayListInfo>$";
		Pattern playListInfoPattern = Pattern.compile(playListInfoRegex, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher playListInfoMatcher = playListInfoPattern.matcher(xml);
		while (playListInfoMatcher.find()) {
			String[] lists = playListInfoMatcher.group(1).split(ListRootEnd);
			int count = lists.length;
			// Fewer than two pieces ends the scan with no items added; split drops trailing empty
			// strings, so the two-list text above yields exactly two pieces.
			if (count < 2) break;
			for (int i = 0; i < count; i++) {
				if (lists[i].trim().length() <= 0) continue;
				// The split drops the delimiter, so it is put back to give the handler a closed
				// element. The first piece also holds TotalQueue and CurrentPlayList, which are
				// cut off.
				String listXml = lists[i].substring(Math.max(0, lists[i].indexOf(ListRootStart))) + ListRootEnd;
				SourceItemBase sourceItem = null;
				// Matching is on the exact tag text, case included; pieces with any other Source
				// are skipped.
				if (listXml.contains("<Source>iHeartRadio</Source>")) {
					IHeartQueueHandler handler = new IHeartQueueHandler(listXml);
					sourceItem = handler.parse();
				} else if (listXml.contains("<Source>SPOTIFY</Source>")) {
					SpotifyQueueHandler handler = new SpotifyQueueHandler(listXml);
					sourceItem = handler.parse();
				}
				else continue;
				if (sourceItem == null) continue;
				// Greedy .* with DOTALL spans from the first <Name> to the last </Name> in the
				// piece.
				String nameRegex = "<Name>(.*)</Name>";
				Pattern namePattern = Pattern.compile(nameRegex, Pattern.DOTALL | Pattern.MULTILINE);
				Matcher nameMatcher = namePattern.matcher(listXml);
				// An exception in this block drops the current item, and the loop moves on to the
				// next piece.
				try {
					while (matcher.find()) {
						actionQueueItem.TotalQueue = matcher.group(1);
					}
					while (nameMatcher.find()) {
						sourceItem.Name = XMLUtil.Decode(nameMatcher.group(1));
					}
					actionQueueItem.QueueList.add(sourceItem);
				} catch (Exception e) {
				}
			}

		}

		return actionQueueItem;
	}
}
