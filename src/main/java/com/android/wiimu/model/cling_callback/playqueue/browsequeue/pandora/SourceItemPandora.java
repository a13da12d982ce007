/*
 * Holds one Pandora queue source: the common SourceItemBase fields plus proxy, login, station and
 * search-mark values that PandoraHandler fills from XML.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.pandora;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

public class SourceItemPandora extends SourceItemBase
{
	
	public String Http_proxy;
	public String Login_username;
	public String Login_password;
	public String StationID;
	public String MarkSearch;
	
	/**
	 * Defaults keep these fields non-null when the XML omits them. MarkSearch starts at "0", so
	 * isLoginOK is false until a parsed value says otherwise.
	 */
	public SourceItemPandora()
	{
		Http_proxy = "";
		Login_username = "";
		Login_password = "";
		StationID = "0";
		MarkSearch = "0";
	}
	
	/**
	 * True only when MarkSearch, trimmed, is exactly "1": " 1 " gives true, while "0", "" or null
	 * give false.
	 */
	public boolean isLoginOK()
	{
		if (null == MarkSearch)
		{
			return false;
		}
		if (MarkSearch.trim().equals("1"))
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString() 
	{
		return "SourceItemPandora [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", Quality=" + Quality
				+ ", UpdateTime=" + UpdateTime + ", LastPlayIndex="
				+ LastPlayIndex + ", TrackNumber=" + TrackNumber
				+ ", Http_proxy=" + Http_proxy + ", Login_username="
				+ Login_username + ", Login_password=" + Login_password
				+ ", StationID=" + StationID + ", MarkSearch=" + MarkSearch
				+ "]";
	}
	

}
