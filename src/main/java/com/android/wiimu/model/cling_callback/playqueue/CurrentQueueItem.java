/*
 * Pairs one queue's list info with its album entries; both start null.
 */
package com.android.wiimu.model.cling_callback.playqueue;

import com.android.wiimu.model.AlbumInfo;

import java.util.ArrayList;

public class CurrentQueueItem {
	public ListInfoItem listInfoItem = null;
    public ArrayList<AlbumInfo> albumInfoList = null;
}
