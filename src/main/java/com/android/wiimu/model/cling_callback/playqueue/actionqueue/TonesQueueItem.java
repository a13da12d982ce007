/*
 * Data holder that TonesQueueHandler fills on top of SourceItemBase; Login_username, StationID and
 * Group_name start null, and the other fields start as "0".
 */
package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

public class TonesQueueItem extends SourceItemBase {
	public String Volume = "0";
	public String Login_username;
	public String StationID;
	public String Group_name;
	public String AutoGenerate = "0";
	public String StationLimit = "0";
	public String MarkSearch = "0";
	public String RealIndex = "0";
	public String SwitchPageMode = "0";
}
