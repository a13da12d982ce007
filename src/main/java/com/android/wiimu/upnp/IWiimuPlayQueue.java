/*
 * Declares queue actions on a UPnP Device: browsing a named queue, reading its index, playing from
 * an index, removing, appending, replacing, creating, backing up and deleting queues, fetching and
 * searching online queues, loop mode, user register, login, logout, favorites and info calls, key
 * mapping, and queue and song records. As in the other action interfaces, every method returns
 * void and any result arrives through the IWiimuActionCallback argument.
 */
package com.android.wiimu.upnp;

import com.android.wiimu.model.WiimuQueueLoopMode;
import com.android.wiimu.upnp.impl.WiimuActionFailureException;

import org.teleal.cling.model.meta.Device;

public interface IWiimuPlayQueue {

	public void browseQueue(String queue, Device device,IWiimuActionCallback icb);
	
	/**
	 * The Device comes before the queue name here, unlike browseQueue and playQueueWithIndex; the
	 * types differ, so a swapped call fails to compile rather than misbehaving.
	 */
	public void getQueueIndex( Device device,String queue , IWiimuActionCallback icb);
	
	public void playQueueWithIndex(String queue, int Index, Device device,IWiimuActionCallback icb);
	
	public void removeTracksInQueue( String queue, int StartIndex,int NumTracks, Device device,IWiimuActionCallback icb);
	
	public void replaceQueue(String queue, Device device,IWiimuActionCallback icb);
	
	public void appendTracksInQueue(String queue, Device device,IWiimuActionCallback icb);
	
	/**
	 * This overload adds an InsertBefore position and, unlike the three-argument
	 * appendTracksInQueue, declares WiimuActionFailureException; appendTracksInQueueEx further
	 * adds a track count and declares none.
	 */
	public void appendTracksInQueue(String QueueContext, int InsertBefore, Device device ,IWiimuActionCallback icb) throws WiimuActionFailureException;
	
	/**
	 * Three String credentials come before the int and the QueueContext String, so swapping
	 * serviceID, username or password still compiles and sends the wrong values.
	 */
	public void getQueueOnline(String serviceID,String username , String password, int max_item, String QueueContext,Device device,IWiimuActionCallback icb);
	
	public void searchQueueOnline(String serviceID,String keyword,int page,Device device,IWiimuActionCallback icb);

		
	/**
	 * setQueuePolicy and the four-argument appendTracksInQueue are the only methods in this
	 * interface that declare WiimuActionFailureException.
	 */
	public void setQueuePolicy(String QueueContext,Device device,IWiimuActionCallback icb)  throws WiimuActionFailureException;

	public void getQueueLoopMode( Device device,IWiimuActionCallback icb) ;
	
	public void setQueueLoopMode(WiimuQueueLoopMode eMode, Device device,IWiimuActionCallback icb);
	
	public void userRegister(String serviceID ,String username,String password,Device device, IWiimuActionCallback icb);
	
	/**
	 * Device comes first here and in getUserFavorites and getUserInfo, while userRegister and
	 * getUserLogout put it after the strings; the four adjacent Strings must follow the declared
	 * order, because a swap still compiles.
	 */
	public void getUserLogin(Device device,String serviceID ,String username,String password,String token,IWiimuActionCallback icb);
	
	public void getUserLogout(String token, Device device,IWiimuActionCallback icb);
	
	public void getUserFavorites(Device device,String serviceID , String category,String token,IWiimuActionCallback icb);

	public void getUserInfo(Device device,String token,IWiimuActionCallback icb);
	
	public void setSpotifyPreset(int eSetPresetValue ,Device device,IWiimuActionCallback icb);

	
	
	public void getKeyMapping(Device device,IWiimuActionCallback icb);

	public void setKeyMapping(String keyList, Device device,IWiimuActionCallback icb);
	
	public void appendTracksInQueueEx(String QueueContext, int InsertBefore, int numTracks, Device device,IWiimuActionCallback icb);
	
	public void setQueueRecord(String serviceID, String name , String queueContext , Device device,IWiimuActionCallback icb);
	
	public void setSongsRecord(String serviceID, String name , String pageIndex , Device device,IWiimuActionCallback icb);
		
	public void createQueue(String QueueContext, Device device,IWiimuActionCallback icb);
	
	public void backupQueue(String QueueContext, Device device,IWiimuActionCallback icb);
	
	public void deleteQueue(String QueueContext, Device device,IWiimuActionCallback icb);
	
	public void browseQueueUSBDisk(Device device,IWiimuActionCallback icb);


}
