/*
 * Holds a queue count, the current list name, and list infos keyed by string.
 */
package com.android.wiimu.model.cling_callback.playqueue;

import java.util.LinkedHashMap;

public class PlayQueueItem {
	
	public int TotalQueue = 0;
	public String CurrentPlayListName;
	/**
	 * A LinkedHashMap returns entries in insertion order when iterated.
	 */
	public LinkedHashMap<String, ListInfoItem> infoMap = new LinkedHashMap<String, ListInfoItem>();

}
