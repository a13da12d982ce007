/*
 * Holds one process-wide instance whose only state is the replaceable play-queue helper. Each
 * IWiimuPlayQueue method passes its arguments, in the same order, to that helper and adds no
 * result of its own. Results come back through the IWiimuActionCallback passed in. Where the
 * interface declares WiimuActionFailureException, the helper's exception propagates to the caller.
 * Callers reach the instance through getInstance, and setPlayQueueHelper swaps the implementation
 * for every later call from any caller.
 */
package com.android.wiimu.upnp.impl;

import com.android.wiimu.model.WiimuQueueLoopMode;
import com.android.wiimu.upnp.IWiimuActionCallback;
import com.android.wiimu.upnp.IWiimuPlayQueue;

import org.teleal.cling.model.meta.Device;

/**
 * Process-wide facade like WiimuUpnpAVTransportActionCaller: every call goes to the current helper,
 * WiimuPlayQueueImpl until replaced.
 */
public class WiimuUpnpPlayQueueActionCaller implements IWiimuPlayQueue {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns
	 * this one object.
	 */
	private static final WiimuUpnpPlayQueueActionCaller CALLER = new WiimuUpnpPlayQueueActionCaller();

	/**
	 * Starts as WiimuPlayQueueImpl and is shared by every user of the singleton. Each forwarding
	 * method reads it at call time.
	 */
	private IWiimuPlayQueue playQueueHelper = new WiimuPlayQueueImpl();

	/**
	 * Private so no second instance with its own helper can exist.
	 */
	private WiimuUpnpPlayQueueActionCaller() {
	}

	public static WiimuUpnpPlayQueueActionCaller getInstance() {
		return CALLER;
	}

	/**
	 * Replaces the helper for every later call made through getInstance. There is no null check,
	 * so a null helper makes each forwarding method throw NullPointerException.
	 */
	public void setPlayQueueHelper(IWiimuPlayQueue playQueueHelper) {
		this.playQueueHelper = playQueueHelper;
	}

	@Override
	public void browseQueue(String queue, Device device, IWiimuActionCallback icb) {
		playQueueHelper.browseQueue(queue, device, icb);
	}

	@Override
	public void getQueueIndex(Device device, String queue, IWiimuActionCallback icb) {
		// The device comes first here but second in browseQueue. Arguments follow the interface's
		// order and are passed exactly as received.
		playQueueHelper.getQueueIndex(device, queue, icb);
	}

	@Override
	public void playQueueWithIndex(String queue, int Index, Device device, IWiimuActionCallback icb) {
		playQueueHelper.playQueueWithIndex(queue, Index, device, icb);
	}

	@Override
	public void removeTracksInQueue(String queue, int StartIndex, int NumTracks, Device device, IWiimuActionCallback icb) {
		// StartIndex and NumTracks pass through unchecked, so a zero or negative count is not
		// filtered at this layer.
		playQueueHelper.removeTracksInQueue(queue, StartIndex, NumTracks, device, icb);
	}

	@Override
	public void replaceQueue(String queue, Device device, IWiimuActionCallback icb) {
		playQueueHelper.replaceQueue(queue, device, icb);
	}

	@Override
	public void appendTracksInQueue(String queue, Device device, IWiimuActionCallback icb) {
		playQueueHelper.appendTracksInQueue(queue, device, icb);
	}

	/**
	 * Unlike the queue-only overload, this one declares WiimuActionFailureException, and the
	 * helper's exception passes straight through to the caller.
	 */
	@Override
	public void appendTracksInQueue(String QueueContext, int InsertBefore, Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		playQueueHelper.appendTracksInQueue(QueueContext, InsertBefore, device, icb);
	}

	@Override
	public void getQueueOnline(String serviceID, String username, String password, int max_item, String QueueContext, Device device, IWiimuActionCallback icb) {
		// The credentials and max_item go to the helper unchanged; nothing here checks or keeps
		// them.
		playQueueHelper.getQueueOnline(serviceID, username, password, max_item, QueueContext, device, icb);
	}

	@Override
	public void searchQueueOnline(String serviceID, String keyword, int page, Device device, IWiimuActionCallback icb) {
		playQueueHelper.searchQueueOnline(serviceID, keyword, page, device, icb);
	}

	@Override
	public void setQueuePolicy(String QueueContext, Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		// Also lets the helper's WiimuActionFailureException propagate instead of reporting it
		// through icb.
		playQueueHelper.setQueuePolicy(QueueContext, device, icb);
	}

	@Override
	public void getQueueLoopMode(Device device, IWiimuActionCallback icb) {
		playQueueHelper.getQueueLoopMode(device, icb);
	}

	@Override
	public void setQueueLoopMode(WiimuQueueLoopMode eMode, Device device, IWiimuActionCallback icb) {
		playQueueHelper.setQueueLoopMode(eMode, device, icb);
	}

	@Override
	public void userRegister(String serviceID, String username, String password, Device device, IWiimuActionCallback icb) {
		playQueueHelper.userRegister(serviceID, username, password, device, icb);
	}

	@Override
	public void getUserLogin(Device device, String serviceID, String username, String password, String token, IWiimuActionCallback icb) {
		playQueueHelper.getUserLogin(device, serviceID, username, password, token, icb);
	}

	@Override
	public void getUserLogout(String token, Device device, IWiimuActionCallback icb) {
		playQueueHelper.getUserLogout(token, device, icb);
	}

	@Override
	public void getUserFavorites(Device device, String serviceID, String category, String token, IWiimuActionCallback icb) {
		playQueueHelper.getUserFavorites(device, serviceID, category, token, icb);
	}

	@Override
	public void getUserInfo(Device device, String token, IWiimuActionCallback icb) {
		playQueueHelper.getUserInfo(device, token, icb);
	}

	@Override
	public void setSpotifyPreset(int eSetPresetValue, Device device, IWiimuActionCallback icb) {
		playQueueHelper.setSpotifyPreset(eSetPresetValue, device, icb);
	}

	@Override
	public void getKeyMapping(Device device, IWiimuActionCallback icb) {
		playQueueHelper.getKeyMapping(device, icb);
	}

	@Override
	public void setKeyMapping(String keyList, Device device, IWiimuActionCallback icb) {
		playQueueHelper.setKeyMapping(keyList, device, icb);
	}

	@Override
	public void appendTracksInQueueEx(String QueueContext, int InsertBefore, int numTracks, Device device, IWiimuActionCallback icb) {
		// InsertBefore and numTracks are forwarded as given; no range check happens at this layer.
		playQueueHelper.appendTracksInQueueEx(QueueContext, InsertBefore, numTracks, device, icb);
	}

	@Override
	public void setQueueRecord(String serviceID, String name, String queueContext, Device device, IWiimuActionCallback icb) {
		playQueueHelper.setQueueRecord(serviceID, name, queueContext, device, icb);
	}

	@Override
	public void setSongsRecord(String serviceID, String name, String pageIndex, Device device, IWiimuActionCallback icb) {
		playQueueHelper.setSongsRecord(serviceID, name, pageIndex, device, icb);
	}

	@Override
	public void createQueue(String QueueContext, Device device, IWiimuActionCallback icb) {
		playQueueHelper.createQueue(QueueContext, device, icb);
	}

	@Override
	public void backupQueue(String QueueContext, Device device, IWiimuActionCallback icb) {
		playQueueHelper.backupQueue(QueueContext, device, icb);
	}

	@Override
	public void deleteQueue(String QueueContext, Device device, IWiimuActionCallback icb) {
		playQueueHelper.deleteQueue(QueueContext, device, icb);
	}

	@Override
	public void browseQueueUSBDisk(Device device, IWiimuActionCallback icb) {
		// Takes no queue name; only the device and the callback reach the helper.
		playQueueHelper.browseQueueUSBDisk(device, icb);
	}
}
