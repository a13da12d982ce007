/*
 * Holds the result of one browse-queue parse: the total, the current list name and the parsed
 * per-list items.
 */
package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

public class BrowseActionQueueItem {
	public String TotalQueue = "";
	public String CurrentName = "";
	
	/**
	 * 解释后的presetInfo
	 */
	public List<SourceItemBase> QueueList = new ArrayList<SourceItemBase>();

	/**
	 * Matches Source exactly and case-sensitively; items with a null Source are skipped, and a
	 * new, possibly empty list is returned.
	 */
	public List<SourceItemBase> findSourceItemsByName(String queueName) {
		List<SourceItemBase> retList = new ArrayList<SourceItemBase>();
		for(SourceItemBase it : QueueList) {
			if (it.Source != null && it.Source.equals(queueName)) {
				retList.add(it);
			}
		}
		return retList;
	}
}
