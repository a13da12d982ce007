package com.android.wiimu.upnp.impl;

import static com.android.wiimu.upnp.impl.WiimuAVTransportImpl.ko;
import static com.android.wiimu.upnp.impl.WiimuAVTransportImpl.ok;

import com.android.wiimu.model.WiimuQueueLoopMode;
import com.android.wiimu.upnp.IWiimuActionCallback;
import com.android.wiimu.upnp.IWiimuPlayQueue;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueueEx;
import org.teleal.cling.support.playqueue.callback.BackUpQueue;
import org.teleal.cling.support.playqueue.callback.BrowseQueueUSBDisk;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.DeleteQueue;
import org.teleal.cling.support.playqueue.callback.GetQueueIndex;
import org.teleal.cling.support.playqueue.callback.GetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.GetQueueOnline;
import org.teleal.cling.support.playqueue.callback.GetUserFavoritesTask;
import org.teleal.cling.support.playqueue.callback.GetUserInfoTask;
import org.teleal.cling.support.playqueue.callback.GetUserLoginTask;
import org.teleal.cling.support.playqueue.callback.GetUserLogoutTask;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndex;
import org.teleal.cling.support.playqueue.callback.RemoveTracksInQueue;
import org.teleal.cling.support.playqueue.callback.ReplaceQueue;
import org.teleal.cling.support.playqueue.callback.SearchQueueOnline;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.SetQueuePolicy;
import org.teleal.cling.support.playqueue.callback.SetQueueRecord;
import org.teleal.cling.support.playqueue.callback.SetSongsRecord;
import org.teleal.cling.support.playqueue.callback.UserRegister;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;

/**
 * PlayQueue actions through the vendor callbacks and WiimuUpnpActionCaller: icb gets the output
 * map or the failure. Key mapping (the KeyMappingQueue context) and the Spotify preset have no
 * callback and go as plain invocations. As in WiimuRenderingControlImpl, a null device or one
 * without PlayQueue returns silently.
 */
public class WiimuPlayQueueImpl implements IWiimuPlayQueue {

	private static Service service(Device device) {
		return device == null ? null : WiimuServiceScanner.findPlayQueueService(device);
	}

	@Override
	public void browseQueue(String queue, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new BrowseQueue(s, queue) {
			public void received(String name, Object context) { }
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void browseQueueUSBDisk(Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new BrowseQueueUSBDisk(s) {
			public void received(String name, Object context) { }
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	/** queue: the name of the queue asked about. */
	@Override
	public void getQueueIndex(Device device, String queue, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetQueueIndex(s, queue) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void playQueueWithIndex(String queue, int index, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new PlayQueueWithIndex(s, queue, new UnsignedIntegerFourBytes(index)) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void removeTracksInQueue(String queue, int startIndex, int numTracks, Device device,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new RemoveTracksInQueue(s, queue, startIndex, numTracks) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void replaceQueue(String queueContext, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new ReplaceQueue(s, queueContext) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void appendTracksInQueue(String queueContext, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new AppendTracksInQueue(s, queueContext) {
			public void success(ActionInvocation inv) { super.success(inv); ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { super.failure(inv, r, m); ko(icb, inv, r, m); }
		});
	}

	/** All tracks of the context go before track insertBefore (NumTracks 0: no limit). */
	@Override
	public void appendTracksInQueue(String queueContext, int insertBefore, Device device, IWiimuActionCallback icb) {
		appendTracksInQueueEx(queueContext, insertBefore, 0, device, icb);
	}

	@Override
	public void appendTracksInQueueEx(String queueContext, int insertBefore, int numTracks, Device device,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new AppendTracksInQueueEx(s, queueContext, insertBefore, numTracks) {
			public void success(ActionInvocation inv) { super.success(inv); ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { super.failure(inv, r, m); ko(icb, inv, r, m); }
		});
	}

	/** queueContext: the online list's name, e.g. "app_channels"; the password is not sent, Flag is "enable". */
	@Override
	public void getQueueOnline(String serviceID, String username, String password, int maxItem, String queueContext,
			Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetQueueOnline(s, serviceID, username, queueContext, maxItem, "enable") {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	/** page: the result page asked for. */
	@Override
	public void searchQueueOnline(String serviceID, String keyword, int page, Device device,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new SearchQueueOnline(s, serviceID, keyword, page) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void setQueuePolicy(String queueContext, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new SetQueuePolicy(s, queueContext) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void getQueueLoopMode(Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetQueueLoopMode(s) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void setQueueLoopMode(WiimuQueueLoopMode mode, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new SetQueueLoopMode(s, mode.toInt()) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	/** UserRegister's Name and UserName are the username and password given. */
	@Override
	public void userRegister(String serviceID, String username, String password, Device device,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new UserRegister(s, serviceID, username, password) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void getUserLogin(Device device, String serviceID, String username, String password, String token,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetUserLoginTask(s, serviceID, username, password, "", token) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void getUserLogout(String token, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetUserLogoutTask(s, token) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void getUserFavorites(Device device, String serviceID, String category, String token,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetUserFavoritesTask(s, serviceID, category, token) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	/** token: the account asked about, e.g. "ALEXA" (AlexaLoginStatus). */
	@Override
	public void getUserInfo(Device device, String token, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new GetUserInfoTask(s, token) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void setSpotifyPreset(int presetValue, Device device, IWiimuActionCallback icb) {
		WiimuAVTransportImpl.send(service(device), "SetSpotifyPreset", icb, "PresetValue", presetValue);
	}

	/** Output QueueContext: the KeyList that KeyMappingQueueConstants.convertFromQueueContext reads. */
	@Override
	public void getKeyMapping(Device device, IWiimuActionCallback icb) {
		WiimuAVTransportImpl.send(service(device), "GetKeyMapping", icb);
	}

	/** keyList: a KeyList context, e.g. KeyMappingQueueConstants.getSetKeyMappingQueueContext(...). */
	@Override
	public void setKeyMapping(String keyList, Device device, IWiimuActionCallback icb) {
		WiimuAVTransportImpl.send(service(device), "SetKeyMapping", icb, "QueueContext", keyList);
	}

	/** SetQueueRecord's ServiceID, Name and QueueContext, in that order. */
	@Override
	public void setQueueRecord(String serviceID, String name, String queueContext, Device device,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new SetQueueRecord(s, serviceID, name, queueContext) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	/** SetSongsRecord's ServiceID, Name and PageIndex, in that order. */
	@Override
	public void setSongsRecord(String serviceID, String name, String pageIndex, Device device,
			final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new SetSongsRecord(s, serviceID, name, pageIndex) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void createQueue(String queueContext, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new CreateQueue(s, queueContext) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	@Override
	public void backupQueue(String queueContext, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new BackUpQueue(s, queueContext) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}

	/** queueName: the queue to delete. */
	@Override
	public void deleteQueue(String queueName, Device device, final IWiimuActionCallback icb) {
		Service s = service(device);
		if (s != null) WiimuUpnpActionCaller.execute(new DeleteQueue(s, queueName) {
			public void success(ActionInvocation inv) { ok(icb, inv); }
			public void failure(ActionInvocation inv, UpnpResponse r, String m) { ko(icb, inv, r, m); }
		});
	}
}
