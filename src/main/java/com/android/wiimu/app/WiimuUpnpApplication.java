/*
 * Abstract Application base that owns UPnP discovery. onCreate records the instance, applies the
 * subclass logging flag and starts an OnlineDevcieManager. initUpnpNotSearch wires a
 * WiimuUpnpTemplate to a wrapped browse listener and registers a connectivity receiver, and it
 * must run after onCreate because it reads instance. The initUpnpSearch variants then schedule one
 * repeating search task on a shared Timer. That task is skipped while Wi-Fi is flagged
 * disconnected or the subclass disallows searching. On Wi-Fi reconnect the receiver calls the
 * subclass hook, clears all registered devices and restarts the template's search.
 */
package com.android.wiimu.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.velsanor.mqtt.NotProguard;
import com.android.wiimu.log.WiimuLogger;
import com.android.wiimu.onlineprotect.OnlineDevcieManager;
import com.android.wiimu.upnp.DlnaPlayerData;
import com.android.wiimu.upnp.InnerWiimuUpnpBrowseListener;
import com.android.wiimu.upnp.WiimuUpnpBrowseListener;
import com.android.wiimu.upnp.WiimuUpnpTemplate;
import com.android.wiimu.utils.WiimuWifiScanner;

import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

@NotProguard
public abstract class WiimuUpnpApplication extends Application {

	/**
	 * Set true when WiimuWifiScanner.isWiimuWifi reports false for the current connection.
	 */
	public boolean isWifiConnectAP = false;

	private InnerWiimuUpnpBrowseListener innerWiimuUpnpBrowseListener = null;

	public static AndroidUpnpService upnpservice;
	public WiimuUpnpTemplate wiimuUpnpTemplate = null;
	public static WiimuUpnpApplication instance;
	/**
	 * Written by the connectivity receiver and read by the timer task. It starts true so that
	 * searches run before any connectivity broadcast arrives.
	 */
	private static boolean wifiConnected = true;

	/**
	 * The only use shown is the write lock in the reconnect branch, which groups the flag update,
	 * the subclass hook and the search restart.
	 */
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Created lazily. stopUpnpSearch nulls it after cancelling because a cancelled java.util.Timer
	 * throws IllegalStateException on any further schedule call.
	 */
	Timer timer = null;

	private OnlineDevcieManager devcieProtect;
	
	/**
	 * The single active periodic search task. Each start cancels the previous task before
	 * installing a new one.
	 */
	private TimerTask mTimerTask;

	public InnerWiimuUpnpBrowseListener getWiimuUpnpBrowseListener() {
		return innerWiimuUpnpBrowseListener;
	}

	public WiimuUpnpTemplate getWiimuUpnpTemplate() {
		return wiimuUpnpTemplate;
	}

	/**
	 * The template and the wrapped listener are each created only on the first call. Later calls
	 * reuse them, so a different listener passed then is ignored.
	 */
	public void initUpnpNotSearch(WiimuUpnpBrowseListener wiimuUpnpBrowseListener) {
		DlnaPlayerData.me().resetDlnaPlayerData(this);
		if (wiimuUpnpTemplate == null) {
			wiimuUpnpTemplate = new WiimuUpnpTemplate(this);
		}

		if (innerWiimuUpnpBrowseListener == null) {
			innerWiimuUpnpBrowseListener = new InnerWiimuUpnpBrowseListener(
					wiimuUpnpBrowseListener);
		}
		wiimuUpnpTemplate.setRegistryListener(innerWiimuUpnpBrowseListener);
		wiimuUpnpTemplate.initUpnpSearch();
		registerNetworkChange();
		isWifiConnectAP= !WiimuWifiScanner.isWiimuWifi(instance.getApplicationContext());
	}
	
	public void initUpnpSearch(WiimuUpnpBrowseListener wiimuUpnpBrowseListener) {
		initUpnpNotSearch(wiimuUpnpBrowseListener);
		
		startUpnpSearch(1500);		
	}
	
	public void initUpnpSearch(WiimuUpnpBrowseListener wiimuUpnpBrowseListener, List<String> notifyTypeList) {
		initUpnpNotSearch(wiimuUpnpBrowseListener);
		
		startUpnpSearch(1500, notifyTypeList);		
	}
	
	public void startUpnpSearch(long timeout) {
		executeUpnpSearchByTimer(timeout);
	}
	
	public void startUpnpSearch(long timeout, List<String> notifyTypeList) {
		// A null or empty list falls back to the plain search.
		if(notifyTypeList == null || notifyTypeList.size() == 0)
			executeUpnpSearchByTimer(timeout);
		else
			executeUpnpSearchByTimer(timeout, notifyTypeList);
	}
	
	public void stopUpnpSearch(){
		if(timer == null)
			return ;
		// Cancelling the Timer also ends its scheduled task. mTimerTask keeps a reference to the
		// cancelled task, and cancelling it again on the next start has no effect.
		timer.cancel();
		timer = null;
	}
	
	private void executeUpnpSearchByTimer(long timeout) {
		if (timer == null) {
			timer = new Timer();
		}
		// Cancels the previous task so that repeated starts never leave two searches running on
		// the timer.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// 是否充许搜索设备
				if(enableSearchDevice() == false)
				{
					return ;
				}
				if (wifiConnected && getWiimuUpnpTemplate() != null)
					getWiimuUpnpTemplate().executeUpnpSearch();
			}
		};
		// The first run comes after timeout ms, then every 6000 ms. With 1500 that is at 1.5 s,
		// 7.5 s, 13.5 s, and so on. Fixed-rate scheduling runs missed ticks in quick succession if
		// the timer thread is delayed.
		timer.scheduleAtFixedRate(mTimerTask, timeout, 6000);
	}
	
	/**
	 * The list reference is captured, not copied, so later changes to it by the caller are seen by
	 * subsequent ticks.
	 */
	private void executeUpnpSearchByTimer(long timeout, final List<String> notifyTypeList) {
		if (timer == null) {
			timer = new Timer();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// 是否充许搜索设备
				if(enableSearchDevice() == false)
				{
					return ;
				}
				if (wifiConnected && getWiimuUpnpTemplate() != null)
					getWiimuUpnpTemplate().executeUpnpSearchX(notifyTypeList);
			}
		};
		timer.scheduleAtFixedRate(mTimerTask, timeout, 6000);
	}

	public abstract boolean enableSearchDevice();
	
	/**
	 * app自身维护的在线设备时间(seconds)
	 */
	public int getRegisterItemMaintainMaxAgeSeconds(){
		return 60;
	}

	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)) {

				int status = appProcess.importance;
			}

		}

		// Returns true only when a process named after the package has importance
		// IMPORTANCE_FOREGROUND. A lower importance, or no matching process, gives false.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;

				}

			}
		}
		return false;

	}
	
	/**
	 * Logging is configured before the device manager starts. onTerminate stops that manager.
	 */
	private void init(){
		setEnableWiimuLoger(enableWiimuLogger());
		devcieProtect = new OnlineDevcieManager();
		devcieProtect.startWork();
	}
	
	public abstract boolean enableWiimuLogger();
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		init();
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (devcieProtect != null) {
			devcieProtect.stopWork();
		}
	}


	private void registerNetworkChange() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiChangedCast, iFilter);
	}

	private BroadcastReceiver wifiChangedCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

				// Only the Wi-Fi network's state is consulted, although the broadcast also fires
				// for other connectivity changes.
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				State wfState = info.getState();
				WiimuLogger.logE("wfstate", "wifi changed and State="+wfState);
				// On connect, searching resumes through the flag, and devices found on the
				// previous network are cleared before the template's search restarts.
				if (wfState == State.CONNECTED) {
					// 如果已经连接上,则需要进行UPNP扫描设备
					lock.writeLock().lock();
					wifiConnected = true;
					onWifiReconnected();
					restartUpnpSearchTask();
					lock.writeLock().unlock();
				} else if (wfState == State.DISCONNECTED
						|| wfState == State.UNKNOWN) {
					wifiConnected = false;
				} else if (wfState == State.CONNECTING) {

				}
			}
		}
	};
	
	public abstract void onWifiReconnected();


	/**
	 * Restarts only the template's own search. The periodic Timer task stays scheduled and keeps
	 * calling executeUpnpSearch.
	 */
	private void restartUpnpSearchTask() {

		WiimuUpnpTemplate template = getWiimuUpnpTemplate();
		if (template != null) {

			removeAndrefreshDevices();

			template.stopUpnpSearch();
			template.initUpnpSearch();

		}

	}

	private void setEnableWiimuLoger(boolean isDebug) {
		WiimuLogger.setEnableLogged(isDebug);
	}

	/**
	 * Removes each device in the registry through the upnp service's registry, choosing the
	 * LocalDevice or RemoteDevice overload by type. If the template, the registry or the service
	 * is null, nothing is removed.
	 */
	public void removeAndrefreshDevices() {

		WiimuUpnpTemplate template = getWiimuUpnpTemplate();
		if (template != null) {

			Registry registry = template.getRegistry();
			if (registry != null) {
				Collection<Device> devices = registry.getDevices();

				for (Device device : devices) {
					AndroidUpnpService service = template.getUpnpService();
					if (service != null) {
						if (device == null)
							continue;
						if (device instanceof LocalDevice) {
							service.getRegistry().removeDevice((LocalDevice) device);
						} else if (device instanceof RemoteDevice) {
							service.getRegistry().removeDevice((RemoteDevice) device);
						}
					}
				}
			}
		}
	}
}
