/*
 * Serializable record for one saved play queue: its name, source, search URL, paging position and
 * bookkeeping values. All fields are public except a delete-queue name, which is reached through
 * its getter and setter. Every constructor starts LastPlayIndex at 1 and the other numbers at 0,
 * and leaves strings empty unless a null argument is passed.
 */
package com.android.wiimu.model;

import java.io.Serializable;

public class BackupQueueListInfoItem implements Serializable{
	public String Name;
	public String Source;
	public String SearchUrl;
	public int Quality;
	public long UpdateTime;
	public int LastPlayIndex;
	public int TrackNumber;
	public String GroupName;
	private String strDelQueueName;
	public int currPage;
	public int totalPage;
	public String StationId;
	public String loginUserName;
	public BackupQueueListInfoItem(){
		Name = "";
		Source = "";
		SearchUrl = "";
		Quality = 0;
		UpdateTime = 0;
		LastPlayIndex = 1;
		TrackNumber = 0;
		GroupName = "";
		strDelQueueName = "";
		currPage = 0;
		totalPage = 0;
		StationId = "";
		loginUserName = "";
	}
	
	public BackupQueueListInfoItem(String name, String source){
		Name = name;
		Source = source;
		SearchUrl = "";
		Quality = 0;
		UpdateTime = 0;
		LastPlayIndex = 1;
		TrackNumber = 0;
		GroupName = "";
		strDelQueueName = "";
		currPage = 0;
		totalPage = 0;
		StationId = "";
		loginUserName = "";
	}
	
	/**
	 * Delegates to the two-argument constructor, which already sets the paging, station and user
	 * fields, so only SearchUrl adds anything here.
	 */
	public BackupQueueListInfoItem(String name, String source, String searchUrl) {
		this(name, source);
		SearchUrl = searchUrl;
		currPage = 0;
		totalPage = 0;
		StationId = "";
		loginUserName = "";
	}
	
	public String getDelQueueName(){
		return strDelQueueName;
	}
	
	public void setDelQueueName(String strName){
		strDelQueueName = strName;
	}
	
	public void setPages(int nCurr, int nTotal){
		currPage = nCurr;
		totalPage = nTotal;
	}
	
	@Override
	public String toString() {
		return "ListInfoItem [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", Quality=" + Quality
				+ ", UpdateTime=" + UpdateTime + ", LastPlayIndex="
				+ LastPlayIndex + ", TrackNumber=" + TrackNumber
				+ ", GroupName=" + GroupName + "]";
	}
	

}
