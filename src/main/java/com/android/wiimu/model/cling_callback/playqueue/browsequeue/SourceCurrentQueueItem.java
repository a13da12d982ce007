/*
 * A queue entry that adds the tracks, one AlbumInfo each in reply order, filled by
 * CurrentQueueController.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import com.android.wiimu.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class SourceCurrentQueueItem extends SourceItemBase {
	public List<AlbumInfo> tracksList = new ArrayList<AlbumInfo>();
}
