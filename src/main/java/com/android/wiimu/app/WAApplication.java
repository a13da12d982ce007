package com.android.wiimu.app;

import android.content.Intent;
import android.content.res.Resources;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.service.ClientUpnpBrowseRegistryListener;
import com.android.wiimu.service.LPServiceCallback;
import com.android.wiimu.upnp.WiimuUpnpBrowseListener;
import com.android.wiimu.utils.WiimuWifiScanner;

import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.registry.Registry;

/**
 * Concrete application class. After the base setup in super.onCreate, it stores static handles and
 * starts UPnP discovery with a ClientUpnpBrowseRegistryListener. It also starts a separate
 * countdown timer that eventually broadcasts a device-list refresh. The fields isWifiConnectAP and
 * timer hide the base class fields of the same names, so the base's stopUpnpSearch never touches
 * this class's timer.
 */
public class WAApplication extends WiimuUpnpApplication implements LPServiceCallback {
	public static WAApplication me;

	public static Resources mResource;

	public static DeviceItem mCurrDeviceItem;

	public static boolean isWifiConnectAP;

	public WiimuUpnpBrowseListener wiimuUpnpBrowseListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// This has to come after super.onCreate, which sets the base instance that
		// initUpnpNotSearch reads. The static me is then used by the timer task below.
		me = this;
		mResource = me.getResources();
		wiimuUpnpBrowseListener = new ClientUpnpBrowseRegistryListener(this);
		initUpnpSearch(wiimuUpnpBrowseListener);
		// This no-argument method belongs to this class. The base's periodic search was already
		// scheduled by initUpnpSearch on the base's own timer.
		executeUpnpSearchByTimer();
		isWifiConnectAP=!WiimuWifiScanner.isWiimuWifi(me.getApplicationContext());
	}
	
	public void researchUpnpDevices() {
		// Runs the listener's UI update first, then empties the registry of local and remote
		// devices so that later searches rediscover them.
		clearDeviceByApp();
		Registry registry = getWiimuUpnpTemplate().getRegistry();
		if (registry != null) {
			registry.removeAllLocalDevices();
			registry.removeAllRemoteDevices();
		}
	}
	
	/**
	 * The cast relies on the field still holding the listener created in onCreate.
	 */
	public synchronized void clearDeviceByApp() {
		((ClientUpnpBrowseRegistryListener) wiimuUpnpBrowseListener).updateUI();
	}
	
	Timer timer = null;
	int SkipSearchCount = 0;
	
	public void executeUpnpSearchByTimer(){
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The count is tested before it is incremented, so the condition first holds on
				// the twelfth tick. That is 1.5 s + 11 × 3 s = 34.5 s after scheduling, when the
				// refresh is broadcast once and the timer is cancelled from inside its own task.
				if(SkipSearchCount++ > 10) {
					Intent intent = new Intent();
					intent.setAction("REFRESH_UI_DEVICELIST");
					me.sendBroadcast(intent);
					timer.cancel();
				}
			}
		}, 1500, 3000);
	}
	
	@Override
	public void onWifiReconnected() {
		clearDeviceByApp();
	}

	@Override
	public boolean enableSearchDevice() {
		return true;
	}

	@Override
	public boolean enableWiimuLogger() {
		return true;
	}
	
	/**
	 * app自身维护的在线设备时间(seconds)
	 */
	@Override
	public int getRegisterItemMaintainMaxAgeSeconds(){
		// Same 60-second value as the base default.
		return 60;
	}

	@Override
	public void LPServiceAdd(DeviceItem item) {
	}

	@Override
	public void LPServiceRemove(DeviceItem item) {

	}

}
