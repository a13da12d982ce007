/*
 * Turns a total-queue XML reply into a TotalQueueItem by regex and string splitting. It reads the
 * TotalQueue text and the current playlist name, renames numbered List elements to ListRoot and
 * splits the PlayListInfo body into one piece per list. Each piece goes to a handler chosen by the
 * text it contains: the TTPod, Pandora or Douban handler. Pieces that match none of these, or
 * whose handler returns null, are left out of QueueList.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.douban.DoubanHandler;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.pandora.PandoraHandler;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.ttpod.TTPodHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TotalQueueController {
	static final String ListRootStart = "<ListRoot>";
	static final String ListRoot = "ListRoot";
	static final String ListRootEnd = "</ListRoot>";

	public static TotalQueueItem convert2TotalQueueItem(String xml) {
		TotalQueueItem queueItem = new TotalQueueItem();

		Pattern totalQueuePattern = Pattern
				.compile(
						"<TotalQueue>(.*)</TotalQueue>\r?\n?<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>",
						Pattern.MULTILINE | Pattern.DOTALL);
		Matcher totalQueueMatcher = totalQueuePattern.matcher(xml);
		// One regex captures both values, so if CurrentPlayList does not directly follow
		// TotalQueue, apart from an optional CR and LF, both fields stay empty.
		while (totalQueueMatcher.find()) {
			queueItem.TotalQueue = totalQueueMatcher.group(1);
			queueItem.CurrentName = totalQueueMatcher.group(2);
		}
		String newXml = xml.replaceAll("<List[0-9]+>", ListRootStart)
				.replaceAll("</List[0-9]+>", ListRootEnd);

		// As in the current-queue parse, the opening PlayListInfo tag must start a line and the
		// closing tag must end one.
		Pattern playListInfoPattern = Pattern.compile("^<PlayListInfo>(.*)</PlayListInfo>$",
				Pattern.MULTILINE | Pattern.DOTALL);
		Matcher playListInfoMatcher = playListInfoPattern.matcher(newXml);

		SourceItemBase sourceItem = null;
		while (playListInfoMatcher.find()) {
			String listRootString = playListInfoMatcher.group(1);
			String[] split = listRootString.split(TotalQueueController.ListRootEnd);

			for (int j = 0, size = split.length; j < size; j++) {
				String item = split[j];
				if (item.trim().length() > 0) {
				// The first piece also holds TotalQueue and CurrentPlayList, which are cut off.
				item = item.substring(Math.max(0, item.indexOf(ListRootStart))) + TotalQueueController.ListRootEnd;
				} else 
					continue;
				// The tests run in order and the first match wins, for example a piece with both
				// Name Pandora and Source Douban goes to PandoraHandler.
				if (item.contains("<Source>天天动听</Source>")) {
					TTPodHandler handler = new TTPodHandler(item);
					sourceItem = handler.parse();
				} else if (item.contains("<Name>Pandora</Name>")) {
					PandoraHandler handler = new PandoraHandler(item);
					sourceItem = handler.parse();
				} else if (item.contains("<Source>Pandora</Source>")) {
					PandoraHandler handler = new PandoraHandler(item);
					sourceItem = handler.parse();
				} else if (item.contains("<Name>Douban</Name>")) {
					DoubanHandler handler = new DoubanHandler(item);
					sourceItem = handler.parse();
				} else if (item.contains("<Source>Douban</Source>")){
					DoubanHandler handler = new DoubanHandler(item);
					sourceItem = handler.parse();
				} else {
					// Reset so the result for the previous piece is not added a second time.
					sourceItem = null;
				}
				if (sourceItem != null)
					queueItem.QueueList.add(sourceItem);
			}

		}
		return queueItem;
	}
}
