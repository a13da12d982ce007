package com.android.wiimu.upnp.devmanager;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItem.IPendingSlave;
import com.android.wiimu.upnp.InnerWiimuUpnpBrowseListener;
import com.android.wiimu.upnp.WiimuUpnpBrowseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The speakers found so far, keyed by UPnP uuid ("uuid:..."), in the order they were found. Lists
 * handed out are copies. A removal that notifies the UI tells the browse listener the application
 * registered (deviceRemoved); adding and updating notify nobody, as their callers do it.
 */
public class WiimuUpnpDeviceManager {

	private static final WiimuUpnpDeviceManager me = new WiimuUpnpDeviceManager();

	private final LinkedHashMap<String, DeviceItem> items = new LinkedHashMap<String, DeviceItem>();

	private WiimuUpnpDeviceManager() {
	}

	public static WiimuUpnpDeviceManager me() {
		return me;
	}

	public synchronized DeviceItem getDeviceItemByuuid(String uuid) {
		return uuid == null ? null : items.get(uuid);
	}

	/**
	 * Keeps an item already held for the uuid (a slave known from its own discovery is not replaced
	 * by the master's shorter SlaveList entry); updateDeivceItem replaces.
	 */
	public synchronized void addDeviceItem(DeviceItem item) {
		if (item != null && !items.containsKey(item.getUpnp_uuid()))
			items.put(item.getUpnp_uuid(), item);
	}

	/** Replaces the item held for the uuid; an item removed meanwhile is not brought back. */
	public synchronized void updateDeivceItem(DeviceItem item) {
		if (item != null && items.containsKey(item.getUpnp_uuid()))
			items.put(item.getUpnp_uuid(), item);
	}

	public void removeDeviceItemByuuid(String uuid) {
		notifyRemoved(removeDeviceItemWithNoUiNotify(uuid));
	}

	public synchronized DeviceItem removeDeviceItemWithNoUiNotify(String uuid) {
		return uuid == null ? null : items.remove(uuid);
	}

	public void clearAll() {
		List<DeviceItem> removed;
		synchronized (this) {
			removed = new ArrayList<DeviceItem>(items.values());
			items.clear();
		}
		for (DeviceItem item : removed)
			notifyRemoved(item);
	}

	/** Items whose pendSlave is "master", i.e. the speakers the user sees. */
	public synchronized List<DeviceItem> getMasterUpnpDeviceItems() {
		List<DeviceItem> masters = new ArrayList<DeviceItem>();
		for (DeviceItem item : items.values()) {
			if (IPendingSlave.Master.equals(item.getPendSlave()))
				masters.add(item);
		}
		return masters;
	}

	public synchronized List<DeviceItem> getAllDevices() {
		return new ArrayList<DeviceItem>(items.values());
	}

	private static void notifyRemoved(DeviceItem item) {
		WiimuUpnpApplication app = WiimuUpnpApplication.instance;
		InnerWiimuUpnpBrowseListener inner = app == null ? null : app.getWiimuUpnpBrowseListener();
		WiimuUpnpBrowseListener listener = inner == null ? null : inner.wiimuUpnpBrowseListener;
		if (item != null && listener != null)
			listener.deviceRemoved(item);
	}
}
