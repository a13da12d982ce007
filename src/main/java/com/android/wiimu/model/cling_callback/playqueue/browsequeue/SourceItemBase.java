/*
 * Serializable holder for one queue source's descriptive strings, paging state and preset fields.
 * Every field has a default, so a fresh object holds empty strings, "0" or fixed numbers rather
 * than null. The controllers create these objects, the handlers fill them and TotalQueueItem
 * searches them by Name or Source.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import java.io.Serializable;

public class SourceItemBase implements Serializable {

	public String Name = "";

	public String Source = "";

	public String SearchUrl = "";

	public String PicUrl = "";

	public String Quality = "";

	public String UpdateTime = "";

	public String LastPlayIndex = "";

	public String TrackNumber = "";

	public boolean isRadio = false;

	public boolean hasMedia = true;

	public String SrcParent = "";

	/**
	 * start with 1
	 */
	public int CurrentPage = 1;
	
	public int TotalPages = 1;
	
	public int toneid = 1;
	
	public String PresetName = "";
	
	public String PresetKey = "0";
	
	public String PressType = "0";
	
	/**
	 * Resets the item that is passed in, not this one, and only its first ten fields; SrcParent,
	 * the paging fields, toneid and the preset fields keep their values.
	 */
	public void clear(SourceItemBase sourceItem) {
		sourceItem.Name = "";
		sourceItem.Source = "";
		sourceItem.SearchUrl = "";
		sourceItem.PicUrl = "";
		sourceItem.Quality = "";
		sourceItem.UpdateTime = "";
		sourceItem.LastPlayIndex = "";
		sourceItem.TrackNumber = "";
		sourceItem.isRadio = false;
		sourceItem.hasMedia = true;
	}

	@Override
	public String toString() {
		return "SourceItemBase [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", PicUrl=" + PicUrl
				+ ", Quality=" + Quality + ", UpdateTime=" + UpdateTime
				+ ", LastPlayIndex=" + LastPlayIndex + ", TrackNumber="
				+ TrackNumber + "]";
	}

}
