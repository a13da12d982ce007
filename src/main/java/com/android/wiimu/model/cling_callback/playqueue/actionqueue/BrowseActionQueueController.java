package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.XMLUtil;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseActionQueueController {
	final static String ListRoot = "ListRoot";
	final static String ListRootStart = "<" + ListRoot + ">";
	final static String ListRootEnd = "</" + ListRoot + ">";

	/**
	 * Builds the queue summary from a browse response. An entry is kept only if its Source is
	 * iHeartRadio or SPOTIFY and its handler's parse() returns non-null.
	 */
	public static BrowseActionQueueItem convert2ActionQueueItem(String xmlP) {
		BrowseActionQueueItem actionQueueItem = new BrowseActionQueueItem();
		String regex = "<TotalQueue>(.*)</TotalQueue>\r?\n?<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>";
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(xmlP);
		// If several TotalQueue blocks match, the last one wins.
		while (matcher.find()) {
			actionQueueItem.TotalQueue = matcher.group(1);
			actionQueueItem.CurrentName = matcher.group(2);
		}
		// Numbered tags become one shared tag so a single token splits entries. For example,
		// <List1>a</List1><List2>b</List2> splits into <ListRoot>a and <ListRoot>b.
		xmlP = xmlP.replaceAll("<List[0-9]+>", ListRootStart);
		xmlP = xmlP.replaceAll("</List[0-9]+>", ListRootEnd);
		String regex2 = "^<PlayListInfo>(.*)</PlayListInfo>$";
		Pattern pattern2 = Pattern.compile(regex2, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher matcher2 = pattern2.matcher(xmlP);
		while (matcher2.find()) {
			String[] SSlistArray = matcher2.group(1).split(ListRootEnd);
			int LengthI = SSlistArray.length;
			// With fewer than two pieces after the split, no entries are produced.
			if (LengthI < 2) break;
			for (int i = 0; i < LengthI; i++) {
				if (SSlistArray[i].trim().length() <= 0) continue;
				// The split drops the delimiter, so it is put back to give the handler a closed
				// element. The first piece also holds TotalQueue and CurrentPlayList, which are
				// cut off.
				String per_list = SSlistArray[i].substring(Math.max(0, SSlistArray[i].indexOf(ListRootStart))) + ListRootEnd;
				SourceItemBase sourceItem = null;
				if (per_list.contains("<Source>iHeartRadio</Source>")) {
					IHeartQueueHandler handler = new IHeartQueueHandler(per_list);
					sourceItem = handler.parse();
				} else if (per_list.contains("<Source>SPOTIFY</Source>")) {
					SpotifyQueueHandler handler = new SpotifyQueueHandler(per_list);
					sourceItem = handler.parse();
				}
				else continue;
				if (sourceItem == null) continue;
				String regex3 = "<Name>(.*)</Name>";
				Pattern pattern3 = Pattern.compile(regex3, Pattern.DOTALL | Pattern.MULTILINE);
				Matcher matcher3 = pattern3.matcher(per_list);
				// An exception here drops only this entry and the loop goes on.
				try {
					while (matcher.find()) {
						actionQueueItem.TotalQueue = matcher.group(1);
					}
					while (matcher3.find()) {
						sourceItem.Name = XMLUtil.Decode(matcher3.group(1));
					}
					actionQueueItem.QueueList.add(sourceItem);
				} catch (Exception e) {
				}
			}

		}

		return actionQueueItem;
	}
}
