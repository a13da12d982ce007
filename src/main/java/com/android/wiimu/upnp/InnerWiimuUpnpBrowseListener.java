/*
 * Connects the cling registry to the app's device model by routing local and remote add and remove
 * callbacks into deviceAdded and deviceRemoved. An added device is sorted by its type string into
 * DlnaPlayerData; every device that is not itself a media server then gets a background thread
 * that asks it for control-device info, retrying on failure. That reply decides whether the device
 * is a group master or slave, updates WiimuUpnpDeviceManager and DlnaServiceProviderPool, and
 * reports to the WiimuUpnpBrowseListener. Removal takes upnplock and clears the device from the
 * registry, provider pool, player data and manager before notifying the listener.
 */
package com.android.wiimu.upnp;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemStatus;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.android.wiimu.upnp.impl.WiimuUpnpActionCaller;
import com.android.wiimu.utils.WiimuDeviceUtils;
import com.android.wiimu.utils.WiimuWifiScanner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class InnerWiimuUpnpBrowseListener extends DefaultRegistryListener{
	/**
	 * Taken only in deviceRemove; the add path runs without it except where
	 * removeDeviceByStatusUUID calls deviceRemove.
	 */
	private ReentrantLock upnplock = new ReentrantLock();
	/**
	 * May be null; each use below checks it before calling.
	 */
	public WiimuUpnpBrowseListener wiimuUpnpBrowseListener = null;
	public InnerWiimuUpnpBrowseListener(WiimuUpnpBrowseListener listener){
		wiimuUpnpBrowseListener = listener;
	}


	
	@Override
	public void localDeviceAdded(Registry registry, LocalDevice device) {
		super.localDeviceAdded(registry, device);
		deviceAdded(device);
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		super.localDeviceRemoved(registry, device);
		deviceRemoved(device);
	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		super.remoteDeviceAdded(registry, device);
		deviceAdded(device);

	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry,
			RemoteDevice device, Exception ex) {
		super.remoteDeviceDiscoveryFailed(registry, device, ex);
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry,
			RemoteDevice device) {
		super.remoteDeviceDiscoveryStarted(registry, device);
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		super.remoteDeviceRemoved(registry, device);
		deviceRemoved(device);
	}

	private void deviceAdded(Device device) {
		if (device == null) {
			return;
		}
		
		String devtype = device.getType().toString();
		
		// indexOf > 0 ignores a match at position 0; cling type strings start with a urn prefix,
		// so a real MediaServer or MediaRenderer match gives a positive index. Media servers
		// return here and never get a control-info thread.
		if (devtype.indexOf("MediaServer") > 0) {
			DlnaPlayerData.me().addMediaServer(device);
			return;
		}else if (devtype.indexOf("MediaRenderer") > 0) {
			DlnaPlayerData.me().addMediaRenderer(device);
			}else{
				// A device of neither type registers only its embedded media servers, and the root
				// device itself still goes on to the info thread below.
				Device[] embeddedDevices=device.getEmbeddedDevices();
				for (int i=0;i<embeddedDevices.length;i++)
				{
					Device newdevice=embeddedDevices[i];
					devtype = newdevice.getType().toString();
					if (devtype.indexOf("MediaServer") > 0) {
						DlnaPlayerData.me().addMediaServer(newdevice);
					}
					
				}
				
				
			}
		
		DeviceItem devitem = WiimuDeviceUtils.convertDeviceItem(device);
		
		// One thread per added device keeps the retry loop off the registry callback, which
		// returns at once.
		ThreadGetControlDeviceInfo threadGetInfo = new ThreadGetControlDeviceInfo(device, devitem);
		threadGetInfo.start();
	}

	private class ThreadGetControlDeviceInfo extends Thread {
		final private int MaxGetTime = 7;
		private int tryGetTime = 0;
		Device device = null;
		DeviceItem devItem = null;

		public ThreadGetControlDeviceInfo(Device device, DeviceItem devitem) {
			this.device = device;
			this.devItem = devitem;
		}

		/**
		 * Each failure sleeps 2 s and calls again, so tryGetTime counts 1 to 7 and the eighth
		 * entry hits the limit after at least 14 s of sleeps.
		 */
		private void getControlDeviceInfo() {
			// After the limit, the device is removed from the registry only if the manager never
			// recorded its uuid; a device already known is kept.
			if (tryGetTime >= MaxGetTime) {
				// 删除该设备
				DeviceItem finddevItem = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(devItem.getUpnp_uuid());
				if (finddevItem == null) {
					removeDeviceByRegister(device);
				}
				return;
			}
			tryGetTime++;
			try {
				WiimuUpnpActionCaller.getRenderingControlHelper().getControlDeviceInfo(device,
								new IWiimuActionCallback() {
									@Override
									public void failure(Exception e) {
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										getControlDeviceInfo();
									}

									@Override
									public void success(Map values) {
										executeControlDeviceCallback(devItem, values);
									}
								});
			} catch (Exception e) {
				// An exception thrown by the call itself is only printed and no retry is
				// scheduled, unlike the failure callback.
				e.printStackTrace();
							}
		}

		@Override
		public void run() {
			super.run();
			getControlDeviceInfo();
		}

	}

	public void deviceRemove(String devUUID) {
		upnplock.lock();
		// Only a uuid the manager knows is acted on; the registry entry is found as a renderer in
		// DlnaPlayerData, so a device not stored there gives null and removeDeviceByRegister
		// leaves the registry untouched.
		DeviceItem devitem = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(devUUID);
		if (devitem != null) {
			Device renderDevice = DlnaPlayerData.me().getMediaRenderByuuid(devUUID);
			removeDeviceByRegister(renderDevice);
			DlnaServiceProviderPool.me().removeDlnaHelper(devUUID);
			DlnaPlayerData.me().removeMediaRenderByuuid(devUUID);
			
			WiimuUpnpDeviceManager.me().removeDeviceItemWithNoUiNotify(devUUID); // notified just below
			if (wiimuUpnpBrowseListener != null) {
				wiimuUpnpBrowseListener.deviceRemoved(devitem);
			}
		}
		upnplock.unlock();
	}

	// 删除已注册的设备
	private void removeDeviceByRegister(Device device) {
		// Returns quietly when there is no device, no template, or no registry because the service
		// has not connected yet; removal errors are printed, not thrown.
		if (device == null) {
			return;
		}
		WiimuUpnpTemplate wiimuUpnpTemplate = WiimuUpnpApplication.instance.getWiimuUpnpTemplate();
		if (wiimuUpnpTemplate == null) {
			return;
		}
		Registry registry = wiimuUpnpTemplate.getRegistry();
		if (registry == null) {
			return;
		}
		try {
			// Registry.removeDevice has separate LocalDevice and RemoteDevice overloads, so the
			// cast picks one; any other Device subtype is left in place.
			if (device instanceof LocalDevice) {
				registry.removeDevice((LocalDevice) device);
			} else if (device instanceof RemoteDevice) {
				registry.removeDevice((RemoteDevice) device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deviceRemoved(Device device) {
		if (device == null) {
			return;
		}
		
		// The UDN string is the uuid key shared by the manager, the provider pool and
		// DlnaPlayerData.
		String devuuid =device.getIdentity().getUdn().toString();
		if ( devuuid != null ) {
			deviceRemove(devuuid);
		}
		
		//如果删除的是mediaserver
		DeviceType devicetype = device.getType();
		if ( devicetype == null ) return;
		String  stype = devicetype.toString();
		if ( stype == null ) return;
		if (stype.indexOf("MediaServer") > 0) {
			DlnaPlayerData.me().removeMediaServer(device);
		}
		
	}

	private void executeControlDeviceCallback(DeviceItem devItem, Map values) {
		if (values == null) {
			return;
		}
		// A reply without MultiType is ignored; MultiType "1" means master, "0" slave, and any
		// other value returns before anything is changed.
		if (!values.containsKey("MultiType")) {
			return;
		}

		String multiType = values.get("MultiType").toString();
		// Read without a key check, so any reply carrying MultiType must also carry SlaveMask.
		String slaveMask = values.get("SlaveMask").toString();
		String pendSlave = null;
		if (multiType.equals("1")) {
			// master
			WiimuUpnpApplication application = WiimuUpnpApplication.instance;
			if ((application.isWifiConnectAP || devItem.getDevStatus().getIP().equals("10.10.10.254")) ) {
				pendSlave = "master";
			} else {
				pendSlave = "slave";
			}
		} else if (multiType.equals("0")) {
			// slave
			pendSlave = "slave";
		} else {
			return;
		}
		devItem.setPendSlave(pendSlave);

		// The parsed Status replaces devItem's status, Internet is forced to 1, and PendMask is
		// "mask" only when SlaveMask is exactly "1".
		if (values.containsKey("Status")) {
			String statusjson = values.get("Status").toString();
			DeviceItemStatus devStatus = WiimuDeviceUtils.getMasterDeviceStatus(statusjson);
			devItem.setDevStatus(devStatus);
			devItem.getDevStatus().setInternet(1);
			devItem.setPendMask(slaveMask.equals("1") ? "mask" : "unmask");
			devItem.getDevStatus().setSSID(devStatus.getSSID());
			devItem.getDevStatus().setDeviceName(devStatus.getDeviceName());
			devItem.getDevStatus().setGroupName(devStatus.getGroupName());
			devItem.getDevStatus().setProject(devStatus.getProject());
			devItem.getDevStatus().setUpnp_version(devStatus.getUpnp_version());
			
			// The manager's stored item, found separately by uuid, also gets the new status.
			DeviceItem wiimudeviceitem =WiimuUpnpDeviceManager.me().getDeviceItemByuuid(devItem.getUpnp_uuid());
			if ( wiimudeviceitem != null ){
				wiimudeviceitem.setDevStatus(devStatus);
			}

		}
		if (multiType.equals("1")) {
			// Order: the stored entry is removed, any master entry with the same uuid or an equal
			// status is cleared, and then updateDlna adds or updates the item and notifies the
			// listener.
			WiimuUpnpDeviceManager.me().removeDeviceItemByuuid(devItem.getUpnp_uuid());
			removeDeviceByStatusUUID(devItem);
			updateDlna(devItem);
			// 更新所有从机再平台
			if (values.containsKey("SlaveList")) {
				// Each listed slave gets this master's uuid as its router before being added to
				// the manager; slaves get no DlnaServiceProvider and no listener call here.
				List<DeviceItem> deviceslist = WiimuDeviceUtils.getSlaveDevices(values.get("SlaveList").toString());
				if (deviceslist != null) {
					int count = deviceslist.size();
					for (int i = 0; i < count; i++) {
						DeviceItem item = deviceslist.get(i);
						item.getDevStatus().setRouter(devItem.getUpnp_uuid());
						WiimuUpnpDeviceManager.me().addDeviceItem(item);
					}
				}
			}
		} else if (multiType.equals("0")) {

			// A slave seen while WiimuWifiScanner.isWiimuWifi holds is linked to the first master
			// in the manager's list, if there is one.
			if (WiimuWifiScanner.isWiimuWifi(WiimuUpnpApplication.instance.getApplicationContext()) ){
				// 查看是否有路由器
				List<DeviceItem> wiimulist = WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems();
				if (wiimulist != null && wiimulist.size() > 0) {
					DeviceItem item = wiimulist.get(0);
					devItem.getDevStatus().setRouter(item.getUpnp_uuid());
				}
			}

			updateDlna(devItem);
		}

	}
	
	/**
	 * Stops at the first master that matches: a uuid match is removed from the manager and pool
	 * without a UI notify, while an item whose DevStatus equals this one goes through
	 * deviceRemove, which also clears the registry and notifies the listener.
	 */
	private void removeDeviceByStatusUUID( DeviceItem  devItem ){
		List<DeviceItem> wiimulist = WiimuUpnpDeviceManager.me().getMasterUpnpDeviceItems();
		if ( wiimulist == null || wiimulist.isEmpty() ) return ;
		int count = wiimulist.size();
		for( int i = 0 ; i < count ; i++ ){
			if ( devItem.getUpnp_uuid().equals(wiimulist.get(i).getUpnp_uuid()) ){
				WiimuUpnpDeviceManager.me().removeDeviceItemWithNoUiNotify(devItem.getUpnp_uuid());
				DlnaServiceProviderPool.me().removeDlnaHelper(devItem.getUpnp_uuid());
				break;
			}else if(devItem.getDevStatus().equals(wiimulist.get(i).getDevStatus())){
				deviceRemove(wiimulist.get(i).getUpnp_uuid());
				break;
			}
		}
	}
	
	/**
	 * Any existing provider for the uuid is dropped and a new DlnaServiceProvider is built from
	 * devItem, so the pool holds a provider made from the latest item. On both the add and the
	 * update path the listener gets deviceAdded and then onServiceProviderListener with the item
	 * and provider paired.
	 */
	private void updateDlna(DeviceItem devItem){
		if ( devItem == null ) return ;
	
		if(WiimuUpnpDeviceManager.me().getDeviceItemByuuid( devItem.getUpnp_uuid() ) == null){
			WiimuUpnpDeviceManager.me().addDeviceItem(devItem);
			
		}else{
			WiimuUpnpDeviceManager.me().updateDeivceItem(devItem);
		}
		DlnaServiceProvider dlanHelper = DlnaServiceProviderPool.me().getDlanHelper(devItem.getUpnp_uuid());	
		if ( dlanHelper != null ){
			DlnaServiceProviderPool.me().removeDlnaHelper(devItem.getUpnp_uuid());
			dlanHelper = null;
		}
		if ( dlanHelper == null ){
			dlanHelper = new DlnaServiceProvider(devItem);
			
		}
		DlnaServiceProviderPool.me().addDlnaHelper(devItem.getUpnp_uuid(), dlanHelper);
		
		 if ( wiimuUpnpBrowseListener != null ){
			 wiimuUpnpBrowseListener.deviceAdded(devItem);
			 
				WiimuServiceProviderItem item = new WiimuServiceProviderItem();
				item.setDeviceItem(devItem);
				item.setServiceProvider(dlanHelper);
				
				wiimuUpnpBrowseListener.onServiceProviderListener(item);
		 }

		
	}
}
