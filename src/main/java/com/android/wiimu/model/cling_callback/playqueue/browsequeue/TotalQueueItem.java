/*
 * Holds what TotalQueueController extracts: the TotalQueue text, the current playlist name and the
 * parsed sources, with lookups over QueueList.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import java.util.ArrayList;
import java.util.List;

public class TotalQueueItem {

	public String TotalQueue = "";
	
	public String CurrentName = "";
	
	public List<SourceItemBase> QueueList = new ArrayList<SourceItemBase>();
	
	
	/**
	 * Returns the first entry whose Name is exactly "Pandora", or null if there is none.
	 */
	public SourceItemBase findPandora() {
		for (SourceItemBase sourceItemBase : QueueList) {
			if ((sourceItemBase.Name != null) && sourceItemBase.Name.equals("Pandora"))
				return sourceItemBase;
		}
		return null;
	}

	/**
	 * Collects every entry whose Source equals sourceName, case-sensitively and in list order; it
	 * returns an empty list, not null, when none match or when sourceName is null.
	 */
	public List<SourceItemBase> findSourceItemsByName(String sourceName) {

		List<SourceItemBase> list = new ArrayList<SourceItemBase>();
		for (SourceItemBase sourceItemBase : QueueList) {
			if ((sourceItemBase.Source != null)
					&& sourceItemBase.Source.equals(sourceName)) {
				list.add(sourceItemBase);
			}
		}
		return list;

	}
}
