/*
 * Extends SourceItemBase with a Volume string, default "0", set by SpotifyQueueHandler.
 */
package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

public class SpotifyQueueItem extends SourceItemBase {
	public String Volume = "0";
}
