/*
 * Holds one Douban source's parsed values as public strings that DoubanHandler fills from element
 * text. Flag and counter values default to "0" and the rest to "", and these defaults survive when
 * an element is absent. It also exposes fixed collect-state and collect-action strings through
 * static getters, and derives a login check from MarkSearch.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.douban;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

public class SourceItemDouban extends SourceItemBase {

	/**
	 * All values stay as text. No number parsing happens here, so callers must convert them
	 * themselves.
	 */
	public String Login_username="";
	public String Login_password="";
	public String AutoGenerate="0";
	public String StationLimit="0";
	public String MarkSearch="0";
	public String StationID="0";
	public String Description="";
	public String Group_name="";
	public String Collected="";
	public String MaxTrackNumber="";
	public String CurrentPage="0";
	public String TotalPages="0";
	public String Tracks="0";
	public String Icon="";
	public String UserID="0";
	public String LikeNum="0";
	public String BannedNum="0";
	public String PlayedNum="0";
	public String ProStatus="";
	public String ProExprieDate="";
	
	/**
	 * Three collect-state values and two collect-action values, readable only through the getters
	 * below.
	 */
	private static String DoubanCollectTypeDisabled = "disabled";
	private static String DoubanCollectTypeTrue =  "true";
	private static String DoubanCollectTypeFalse = "false";
	
	private static String DoubanCollectActionTrue = "collect";
	private static String DoubanCollectActionFalse = "uncollect";
	
	public static String getCollectTypeDisabled() {
		return DoubanCollectTypeDisabled;
	}
	public static String getCollectTypeTrue() {
		return DoubanCollectTypeTrue;
	}
	public static String getCollectTypeFalse() {
		return DoubanCollectTypeFalse;
	}
	public static String getCollectActionTrue() {
		return DoubanCollectActionTrue;
	}
	public static String getCollectActionFalse() {
		return DoubanCollectActionFalse;
	}
	
	/**
	 * Returns true only when MarkSearch, trimmed, is exactly "1". Worked cases: " 1 " gives true,
	 * while the default "0", "" and "01" all give false. A null value returns false before trim is
	 * reached.
	 */
	public boolean isLoginOK() {
	
		if( MarkSearch == null ){
			return false;
		}
	
		if( MarkSearch.trim().equals("1") ){
			return true;
		}
		return false;
	}
	
	

	@Override
	public String toString() {
		// Concatenates the base and Douban values into one line. Several labels differ in case
		// from their field names, for example "icon" for Icon and "tracks" for Tracks.
		return "SourceItemDouban [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", Quality=" + Quality
				+ ", UpdateTime=" + UpdateTime + ", LastPlayIndex="
				+ LastPlayIndex + ", TrackNumber=" + TrackNumber
				+ ", Login_username=" + Login_username + ", Login_password="
				+ Login_password + ", StationID=" + StationID
				+ ", StationLimit=" + StationLimit + ", AutoGenerate="
				+ AutoGenerate + ", MarkSearch=" + MarkSearch + ", icon="
				+ Icon + ", userID=" + UserID + ", likeNum="
				+ LikeNum + ", bannedNum=" + BannedNum + ", playedNum="
				+ PlayedNum + ", proStatus=" + ProStatus + ", proExprieDate="
				+ ProExprieDate + ", tracks=" + Tracks + ", Description="
				+ Description + ", Group_name=" + Group_name + ", Collected="
				+ Collected + ", TotalPages=" + TotalPages
				+ ", CurrentPage=" + CurrentPage + ", MaxTrackNumber="
				+ MaxTrackNumber + "]";
	}
}
