/*
 * Serializable description of one play queue: its name, source string, search URL, quality, paging
 * and play position. It is filled through the constructors or the public fields. Strings start
 * empty and numbers start at zero, except LastPlayIndex.
 */
package com.android.wiimu.model.cling_callback.playqueue;

import java.io.Serializable;

public class ListInfoItem implements Serializable{
	public ListInfoItem() {
	}
	
	public ListInfoItem(String name, String source) {
		Name = name;
		Source = source;
	}
	
	public ListInfoItem(String name, String source,String url) {
		Name = name;
		Source = source;
		SearchUrl = url;
	}
	
	public String Name = "";
	public String Source = "";
	public String SearchUrl = "";
	public int Quality = 0;
	public long UpdateTime = 0;
	/**
	 * Starts at 1 rather than 0.
	 */
	public int LastPlayIndex = 1;
	public int TrackNumber = 0;
	public String GroupName="";
	
	/**
	 * Private, and read or written only through the getter and setter below.
	 */
	private String strDelQueueName = "";

	public int currPage = 0;
	public int totalPage = 0;
	
	public String StationId="";
	public String loginUserName="";
	
	public String getDelQueueName() {
		return strDelQueueName;
	}
	public void setDelQueueName(String strDelQueueName) {
		this.strDelQueueName = strDelQueueName;
	}
	
	/**
	 * Sets the current page and the page total in one call.
	 */
	public void setPages(int page,int total){
		currPage = page;
		totalPage = total;
	}
	
	@Override
	public String toString() {
		// Leaves out the paging, station, user and delete-name fields.
		return "ListInfoItem [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", Quality=" + Quality
				+ ", UpdateTime=" + UpdateTime + ", LastPlayIndex="
				+ LastPlayIndex + ", TrackNumber=" + TrackNumber
				+ ", GroupName=" + GroupName + "]";
	}
}
