/*
 * Keeps one device's DeviceItem in step with its UPnP renderer. execute stores a listener and
 * subscribes to AVTransport, RenderingControl and PlayQueue events. It then fetches getInfoEx and
 * getMediaInfo once and starts a 5-second java.util.Timer that polls getInfoEx while the device's
 * role allows it. Every response is copied into the DeviceItem's media info and status and then
 * handed, unchanged, to the WiimuUpnpServiceProvider listener. Each request looks up the renderer
 * again by the device's UPnP uuid, and stop ends the polling for good.
 */
package com.android.wiimu.upnp;

import android.text.TextUtils;

import com.android.wiimu.action.device.DeviceRequestAction;
import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.log.WiimuLogger;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemMeidaInfo;
import com.android.wiimu.upnp.impl.WiimuUpnpActionCaller;
import com.android.wiimu.upnp.sucription.IWiimuSubscriptionEventCallback;
import com.android.wiimu.upnp.sucription.SubscriptionTools;
import com.android.wiimu.upnp.sucription.WiimuUpnpSubscritionCaller;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;

public class DlnaServiceProvider {

	/**
	 * Set by execute; every callback checks it for null, so responses that arrive before execute,
	 * or on a provider that was never executed, update the DeviceItem but are not forwarded.
	 */
	WiimuUpnpServiceProvider wiimuUpnpServiceProvider;
	
	/**
	 * Set only by stop and never cleared, so once stopped, later timer ticks return at once, even
	 * if execute is called again.
	 */
	private boolean isStop = false;

	/**
	 * Construction time; a reported internet status is applied only after NET_DELAY_TIME has
	 * passed since then. Example: a response 5000 ms after construction leaves setInternet
	 * untouched, while one at 9001 ms applies it.
	 */
	private long showNetDelayTime = 0;

	private final long NET_DELAY_TIME = 9000;
	
	/**
	 * Created lazily by execute; calling execute twice adds a second 5-second task to the same
	 * timer.
	 */
	public Timer dlnatimer;
	
	/**
	 * Read only by the upnp_version >= 1000 branch of makeDlnaGetInfoEx, where it lets the channel
	 * be set from the first successful poll only.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Overwritten by reloadMediaRender before each use; null when DlnaPlayerData knows no renderer
	 * for the uuid.
	 */
	Device mediaRender;
	
	private DeviceItem deviceItem ;
	
	/**
	 * Retry counters for the two retried subscriptions. A failure increments the counter and
	 * subscribes again, and a call that finds it above MaxSubscriptTime resets it to 0 and gives
	 * up. Trace: attempts run at counts 0, 1, 2, 3 and 4; the fifth failure makes it 5, so the
	 * next call resets and stops, five attempts in all.
	 */
	int avtransportSubscriptTime = 0;
	int renderingControlSubscriptTime = 0;
	final int MaxSubscriptTime = 4;

	/**
	 * One provider per DeviceItem.
	 */
	public DlnaServiceProvider(DeviceItem deviceItem) {
		this.deviceItem = deviceItem ;
		showNetDelayTime = System.currentTimeMillis();
	}

	/**
	 * Subscribes first, then requests a full getInfoEx update, then the media info; called only
	 * from execute.
	 */
	private void initServiceProvider() {

		makeDlnaSubscriptionAll();
		
		refreshUIGetInfoEx();
		
		makeDlnaMediaInfo();
	}

	/**
	 * Subscribes to RenderingControl events and turns each event into a LastChange map for the
	 * listener; failures retry through the counter in renderingControlSubscriptTime.
	 */
	private void makeDlnaSubscriptionRenderingControl() {
		if (renderingControlSubscriptTime>MaxSubscriptTime) {
			renderingControlSubscriptTime = 0 ;
			return ;
		}
		// Looked up on every attempt, so a retry uses the renderer currently registered for the
		// uuid; a null renderer ends the attempt without touching the counter, so no further retry
		// follows.
		reloadMediaRender();
		if (mediaRender == null) {
			WiimuLogger.logI("WiimuLog",
					"mediaRender is null makeDlnaSubscriptionRenderingControl");
			return;
		}
		try {
			WiimuUpnpSubscritionCaller.getInstance()
					.subscriptEventRenderingControl(mediaRender,
							new IWiimuSubscriptionEventCallback() {

								@Override
								public void failed(GENASubscription subscription,
										UpnpResponse responseStatus,
										Exception exception,
										String defaultMsg) {
									
									WiimuLogger
											.logE("subscription",
													"RenderingControl Subscription failed  :"
															+ deviceItem
																	.getDevStatus()
																	.getSSID());
									// Counts the failure before recursing; the cap check at the
									// top of the method is what ends the chain.
									renderingControlSubscriptTime++ ;
									makeDlnaSubscriptionRenderingControl() ;
								}

								@Override
								public void established(GENASubscription subscription) {
									
									WiimuLogger
											.logE("subscription",
													"AVTransport:Subscription:established:"
															+ subscription.getSubscriptionId());

								}
								@Override public void eventsMissed(
										GENASubscription subscription,
										int numberOfMissedEvents) {

									WiimuLogger.logE("subscription", "RenderingControl:Subscription:missed:"
											+ subscription.getSubscriptionId());
								}	
								
								@Override
								public void ended(GENASubscription subscription,
										CancelReason reason,
										UpnpResponse responseStatus) {
									
									WiimuLogger.logE("subscription",
											"AVTransport:Subscription:ended:"
													+ subscription
															.getSubscriptionId());
								}

								@Override
								public void eventReceived(
										GENASubscription subscription) {
									
									// A delivered event shows the subscription works, so the
									// counter resets and a later failure gets the full retry
									// budget again.
									renderingControlSubscriptTime = 0 ;
									Map<String, String> lastChangeMap = SubscriptionTools
											.getInstance()
											.getRenderingControllLastChanges(
													subscription);
								
									if (wiimuUpnpServiceProvider != null)
										wiimuUpnpServiceProvider
												.onSubscriptionRenderingControl(lastChangeMap);

								}
							});

		} catch (Exception e) {
			// An exception thrown while subscribing is only printed; the counter is not changed
			// and no retry is made.
			e.printStackTrace();
		}

	}

	/**
	 * Stores the looked-up renderer in mediaRender as well as returning it, so later checks of the
	 * field see the same value.
	 */
	private Device reloadMediaRender() {

		this.mediaRender = DlnaPlayerData.me().getMediaRenderByuuid(
				deviceItem.getUpnp_uuid());
		return mediaRender;
	}

	public void execute(WiimuUpnpServiceProvider wiimuUpnpServiceProvider) {
		
		// Assigned before the first requests go out, so their responses can reach the listener.
		this.wiimuUpnpServiceProvider = wiimuUpnpServiceProvider;
		
		initServiceProvider();

		if (dlnatimer == null) {
			dlnatimer = new Timer();
		}

		// Fixed-rate schedule with no initial delay: the first poll runs at once, right after
		// refreshUIGetInfoEx from initServiceProvider, then every 5000 ms.
		dlnatimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				if (isStop || deviceItem == null) {
					return;
				}

				// Polls only for a master, or for a slave whose mask is "mask" while the app is
				// not connected to the device's access point; any other role value skips this
				// tick.
				if (deviceItem.getPendSlave().equals("master")
						|| (deviceItem.getPendSlave().equals("slave") && !WiimuUpnpApplication.instance.isWifiConnectAP && deviceItem
								.getPendMask().equals("mask"))) {
					
					makeDlnaGetInfoEx();
				}

				return;
			}
		}, 0, 5 * 1000);
	}


	public DeviceItem getDeviceItem() {
		return deviceItem;
	}

	/**
	 * Polling version of getInfoEx. It copies the response into the DeviceItem, choosing which
	 * fields to write by the device's upnp_version, then forwards the whole map to the listener.
	 */
	public void makeDlnaGetInfoEx() {
		
		try {
			
			WiimuUpnpActionCaller.getAVTransportHelper().getInfoEx(
					reloadMediaRender(), new IWiimuActionCallback () {

						// Left empty, so a failed request changes nothing and the next timer tick
						// simply asks again; the catch below also calls it.
						@Override
						public void failure(Exception e) {
							 
						}

						@Override
						public void success(Map map) {
							
							if (deviceItem == null)
								return;
							try {
								
								// Absent keys get defaults: "" for most fields, "0" for TimeStamp
								// and the battery and update flags, and "1" for InternetAccess. A
								// missing LoopMode, CurrentVolume or CurrentChannel makes
								// Integer.parseInt throw, which skips every later update and the
								// listener call.
								String CurrentTransportState = "";
								if (map
										.containsKey("CurrentTransportState"))
									CurrentTransportState = map.get("CurrentTransportState")
											.toString();
								
								String TrackDuration = "";
								if (map.containsKey("TrackDuration"))
									TrackDuration = map.get("TrackDuration").toString();
								
								String TrackMetaData = "";
								if (map.containsKey("TrackMetaData"))
									TrackMetaData = map.get("TrackMetaData").toString();
								
								String TrackURI = "";
								if (map.containsKey("TrackURI"))
									TrackURI = map.get("TrackURI").toString();
								
								String RelTime = "";
								if (map.containsKey("RelTime"))
									RelTime = map.get("RelTime").toString();
								
								String LoopMode = "";
								if (map.containsKey("LoopMode"))
									LoopMode = map.get("LoopMode").toString();
								
								String CurrentVolume = "";
								if (map.containsKey("CurrentVolume"))
									CurrentVolume = map.get("CurrentVolume").toString();
								
								String TimeStamp = "0";
								if (map.containsKey("TimeStamp"))
									TimeStamp = map.get("TimeStamp").toString();
								
								// A SubNum below 2 makes the pooled provider for this uuid
								// subscribe to all three services again and resets the timestamp
								// to "0". Example: "1" resubscribes and "2" does not. The provider
								// is created and pooled if absent; a provider made here has no
								// listener, so its events are not forwarded.
								if (map.containsKey("SubNum")
										&& Integer
												.parseInt(map.get("SubNum")
														.toString()) < 2) {
									if (deviceItem != null) {
										DlnaServiceProvider dlanHelper = DlnaServiceProviderPool
												.me().getDlanHelper(
														deviceItem.getUpnp_uuid());
										if (dlanHelper == null) {
											dlanHelper = new DlnaServiceProvider(
													deviceItem);
											DlnaServiceProviderPool.me()
													.addDlnaHelper(
															deviceItem.getUpnp_uuid(),
															dlanHelper);
										}
										dlanHelper.makeDlnaSubscriptionAll();
										deviceItem.getDeviceInfoExtItem()
												.setTimeStamp("0");
									}
								}
								
								String CurrentChannel = "";
								if (map.containsKey("CurrentChannel"))
									CurrentChannel = map.get("CurrentChannel").toString();

								String SlaveList = "";
								if (map.containsKey("SlaveList"))
									SlaveList = map.get("SlaveList").toString();
								
								String TrackSource = "";
								if (map.containsKey("TrackSource"))
									TrackSource = map.get("TrackSource").toString();
								
								String PlayMedium = "";
								if (map.containsKey("PlayMedium"))
									PlayMedium = map.get("PlayMedium").toString();
								
								String InterNetAccess = "1";
								if (map.containsKey("InternetAccess"))
									InterNetAccess = map.get("InternetAccess")
											.toString();
								
								
								String BatteryFlag = "0";
								if (map.containsKey("BatteryFlag"))
									BatteryFlag = map.get("BatteryFlag").toString();
									
								String BatteryPercent = "0";
								if (map.containsKey("BatteryPercent"))
									BatteryPercent = map.get("BatteryPercent").toString();
								
								String VerUpdateFlag = "0";
								if (map.containsKey("VerUpdateFlag"))
									VerUpdateFlag = map.get("VerUpdateFlag").toString();
								
								// Only the exact string "1" counts as an update; any other value,
								// including the default, stores 0.
								if (VerUpdateFlag.equals("1")) {
									deviceItem.getDeviceInfoExtItem().setVerUpdateFlag(1);
								} else {
									deviceItem.getDeviceInfoExtItem().setVerUpdateFlag(0);
								}
								
								// Device status keeps the raw string, unlike the integer kept in
								// the media info above.
								deviceItem.getDevStatus().setVersionUpdate(VerUpdateFlag) ;
								if (VerUpdateFlag.equals("1")) {
									// With an update flagged, getStatusEx is requested only while
									// the known new version is empty or starts with "0".
									if(TextUtils.isEmpty(deviceItem.getDevStatus().getNewVer()) || deviceItem.getDevStatus().getNewVer().startsWith("0"))
										DeviceRequestAction.getInstance().getStatusEx(
											deviceItem, null);
								}

								DeviceItemMeidaInfo deviceInfoExtItem = deviceItem
										.getDeviceInfoExtItem();
								// Parsed before the delay check, so a non-numeric InternetAccess
								// aborts the update even inside the delay window.
								int inetAccess = Integer.parseInt(InterNetAccess);

								if (System.currentTimeMillis() - showNetDelayTime > NET_DELAY_TIME)
									deviceItem.getDevStatus().setInternet(
											inetAccess);

								// A non-numeric upnp_version throws and aborts the rest of the
								// update. Example: "999" takes the first branch, which sets every
								// field, including the channel, on each poll; "1000" takes the
								// second.
								int upnpVersion = Integer.parseInt(deviceItem
										.getDevStatus().getUpnp_version());
								if (upnpVersion < 1000) {
									
									deviceInfoExtItem.setTrackSource(TrackSource);
									deviceInfoExtItem.setPlayMedium(PlayMedium);
									deviceInfoExtItem.setTrackURI(TrackURI);
									deviceInfoExtItem
											.setPlayStatus(CurrentTransportState);

									// The single-argument setter is used in this branch, so
									// TimeStamp is not passed here.
									deviceInfoExtItem
											.setCurrentVolume(Integer
													.parseInt(CurrentVolume));
									deviceInfoExtItem.setPlayMode(Integer
											.parseInt(LoopMode));

									// Both time fields go through ModelUtil.fromTimeString, so an empty RelTime or
									// TrackDuration reaches it as "".
									deviceInfoExtItem.setTickTime(ModelUtil
											.fromTimeString(RelTime));
									deviceInfoExtItem.setTotalTime(ModelUtil
											.fromTimeString(TrackDuration));
									deviceInfoExtItem.setSlaveList(SlaveList);
									deviceInfoExtItem.setTrackMetaData(TrackMetaData);
									
									deviceInfoExtItem
											.setChannel(Integer
													.parseInt(CurrentChannel));
									deviceInfoExtItem.setBatteryPercent(
											Integer.parseInt(BatteryFlag),
											Integer.parseInt(BatteryPercent));
								} else if (upnpVersion >= 1000) {

									deviceInfoExtItem.setTrackURI(TrackURI);
									deviceInfoExtItem.setPlayMode(Integer
											.parseInt(LoopMode));
									deviceInfoExtItem.setTrackSource(TrackSource);
									deviceInfoExtItem.setPlayMedium(PlayMedium);
									deviceInfoExtItem
											.setPlayStatus(CurrentTransportState);
									deviceInfoExtItem.setSlaveList(SlaveList);
									deviceInfoExtItem.setBatteryPercent(
											Integer.parseInt(BatteryFlag),
											Integer.parseInt(BatteryPercent));
									deviceInfoExtItem.setTickTime(ModelUtil
											.fromTimeString(RelTime));
									deviceInfoExtItem.setTotalTime(ModelUtil
											.fromTimeString(TrackDuration));
									deviceInfoExtItem.setTrackMetaData(TrackMetaData);
									
									// This branch passes TimeStamp along with the volume.
									deviceInfoExtItem
											.setCurrentVolume(Integer
													.parseInt(CurrentVolume),
													TimeStamp);

									// The channel is applied only on the first response handled by
									// this branch; play mode is set again here although it was
									// already set above.
									if (firstLoad) {
										firstLoad = false;
										deviceInfoExtItem.setPlayMode(Integer
												.parseInt(LoopMode));
										deviceInfoExtItem
												.setChannel(Integer
														.parseInt(CurrentChannel));
									}
									
								}

								// The listener receives the raw map, after the DeviceItem has been
								// updated.
								if (wiimuUpnpServiceProvider != null)
									wiimuUpnpServiceProvider.onLoopExeGetInfoExCallback(map);

							} catch (Exception e) {
								e.printStackTrace() ;
							    // Routes the exception to the empty failure handler, so nothing
							    // beyond the printed trace results.
							    failure(e) ;
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-off media info fetch. Only keys present in the response are copied, with CurrentURI
	 * stored as the track URI and CurrentURIMetaData as the track metadata; a failure is ignored.
	 */
	public void makeDlnaMediaInfo() {
		
		try {
			
			WiimuUpnpActionCaller.getAVTransportHelper().getMediaInfo(
					reloadMediaRender(), new IWiimuActionCallback() {
						
						@Override
						public void failure(Exception e) {
 
						}

						@Override
						public void success(Map map) {

							if (deviceItem == null)
								return;
						
							DeviceItemMeidaInfo deviceInfoExtItem = deviceItem
									.getDeviceInfoExtItem();
							
							if (map.containsKey("TrackSource"))
								deviceInfoExtItem.setTrackSource(map.get(
										"TrackSource").toString());
							if (map.containsKey("CurrentURI"))
								deviceInfoExtItem.setTrackURI(map.get(
										"CurrentURI").toString());
							if (map.containsKey("PlayMedium"))
								deviceInfoExtItem.setPlayMedium(map.get(
										"PlayMedium").toString());
							if (map.containsKey("CurrentURIMetaData"))
								deviceInfoExtItem.setTrackMetaData(map.get(
										"CurrentURIMetaData").toString());
						
							if (wiimuUpnpServiceProvider != null)
								wiimuUpnpServiceProvider.onOnceGetMediaInfoCallback(map);
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Same retry pattern as the RenderingControl subscription, using avtransportSubscriptTime as
	 * its counter.
	 */
	public void makeDlnaSubscriptionAVTransport() {
		
		if (avtransportSubscriptTime > MaxSubscriptTime) {
			avtransportSubscriptTime = 0;
			return;
		}
		reloadMediaRender();
		if (mediaRender == null) {
			WiimuLogger.logI("WiimuLog",
					"mediaRender == null makeDlnaSubscriptionAVTransport");
			return;
		}
		try {
			WiimuUpnpSubscritionCaller.getInstance()
					.subscriptEventAVTransport(mediaRender,
							new IWiimuSubscriptionEventCallback() {

								@Override
								public void failed(GENASubscription subscription,
										UpnpResponse responseStatus,
										Exception exception,
										String defaultMsg) {
									
									WiimuLogger.logE("WiimuLog",
											"subscriptionAVTransport:Subscription:failed ");
									avtransportSubscriptTime++;
									makeDlnaSubscriptionAVTransport();
								}

								@Override
								public void established(GENASubscription subscription) {
									
									WiimuLogger.logE("subscription",
											"AVTransport:Subscription:established:"
													+ subscription
															.getSubscriptionId());
								}
								
								@Override
								public void eventsMissed(
										GENASubscription subscription,
										int numberOfMissedEvents) {

									WiimuLogger.logE("subscription",
											"AVTransport:Subscription:missed:"
													+ subscription
															.getSubscriptionId());
								}
								
								@Override
								public void ended(GENASubscription subscription,
										CancelReason reason,
										UpnpResponse responseStatus) {
									
									WiimuLogger.logE("subscription",
											"AVTransport:Subscription:ended:"
													+ subscription.getSubscriptionId());
								}

								@Override
								public void eventReceived(
										GENASubscription subscription) {
									
									// A received event resets the retry count, just as in the
									// RenderingControl subscription.
									avtransportSubscriptTime = 0;
									Map<String, String> lastChangeMap = SubscriptionTools
											.getInstance().getAVTransportLastChanges(
													subscription);

									if (wiimuUpnpServiceProvider != null)
										wiimuUpnpServiceProvider
												.onSubscriptionAVTransport(lastChangeMap);
								}
							});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the three subscriptions one after another; a null renderer or failure in one does not
	 * stop the others.
	 */
	public void makeDlnaSubscriptionAll() {
		
		makeDlnaSubscriptionAVTransport();
		makeDlnaSubscriptionRenderingControl();
		
		makeDlnaSubscriptionPlayQueue();
	}

	/**
	 * Has no retry counter: failures and missed events are ignored, and a null renderer simply
	 * returns.
	 */
	public void makeDlnaSubscriptionPlayQueue() {
		
		try {
			
			reloadMediaRender();
			if (mediaRender == null) {
				WiimuLogger
						.logI("WiimuLog",
								"mediaRender is null makeDlnaSubscriptionPlayQueue");
				return;
			}
			
			WiimuUpnpSubscritionCaller.getInstance()
					.subscriptEventPlayQueue(mediaRender,
							new IWiimuSubscriptionEventCallback() {

								@Override
								public void failed(GENASubscription subscription,
										UpnpResponse responseStatus,
										Exception exception,
										String defaultMsg) {
									
								}

								@Override
								public void established(GENASubscription subscription) {
									
									WiimuLogger
											.logE("subscription",
													"AVTransport:Subscription:established:"
															+ subscription
																	.getSubscriptionId());
								}
								@Override
								public void eventsMissed(
										GENASubscription subscription,
										int numberOfMissedEvents) {

								}

								@Override
								public void ended(GENASubscription subscription,
										CancelReason reason,
										UpnpResponse responseStatus) {
									
									WiimuLogger.logE("subscription",
											"AVTransport:Subscription:ended:"
													+ subscription
															.getSubscriptionId());
								}

								@Override
								public void eventReceived(
										GENASubscription subscription) {
									
									// Events are parsed with the PlayQueue variant of
									// SubscriptionTools and forwarded only when a listener is set.
									Map<String, String> lastChangeMap = SubscriptionTools
											.getInstance().getPlayQueueLastChanges(
													subscription);

									if (wiimuUpnpServiceProvider != null)
										wiimuUpnpServiceProvider
												.onSubscriptionPlayQueue(lastChangeMap);
								}
							});
		} catch (Exception e) {
		}

	}

	/**
	 * One-off getInfoEx used at start-up. Unlike the polled version, it ignores upnp_version and
	 * always sets every field, including the channel and the volume with TimeStamp. It also leaves
	 * firstLoad, the status update flag and getStatusEx untouched.
	 */
	public void refreshUIGetInfoEx() {
		try {
			
			WiimuUpnpActionCaller.getAVTransportHelper().getInfoEx(
					reloadMediaRender(), new IWiimuActionCallback () {

						@Override
						public void failure(Exception e) {
						}

						@Override
						public void success(Map map) {
							
							if (deviceItem == null)
								return;
							try {
								
								String CurrentTransportState = "";
								if (map.containsKey("CurrentTransportState"))
									CurrentTransportState = map.get(
											"CurrentTransportState").toString();
								
								String TrackDuration = "";
								if (map.containsKey("TrackDuration"))
									TrackDuration = map.get("TrackDuration").toString();
								
								String TrackMetaData = "";
								if (map.containsKey("TrackMetaData"))
									TrackMetaData = map.get("TrackMetaData").toString();
								
								String TrackURI = "";
								if (map.containsKey("TrackURI"))
									TrackURI = map.get("TrackURI").toString();
								
								String RelTime = "";
								if (map.containsKey("RelTime"))
									RelTime = map.get("RelTime").toString();
								
								String LoopMode = "";
								if (map.containsKey("LoopMode"))
									LoopMode = map.get("LoopMode").toString();
								
								String CurrentVolume = "";
								if (map.containsKey("CurrentVolume"))
									CurrentVolume = map.get("CurrentVolume").toString();
								
								String TimeStamp = "0";
								if (map.containsKey("TimeStamp"))
									TimeStamp = map.get("TimeStamp").toString();
								
								// Same SubNum rule as the polled version: a value below 2
								// resubscribes through the pooled provider.
								if (map.containsKey("SubNum")
										&& Integer
												.parseInt(map.get("SubNum")
														.toString()) < 2) {
									if (deviceItem != null) {
										DlnaServiceProvider dlanHelper = DlnaServiceProviderPool
												.me().getDlanHelper(
														deviceItem.getUpnp_uuid());
										if (dlanHelper == null) {
											dlanHelper = new DlnaServiceProvider(
													deviceItem);
											DlnaServiceProviderPool.me()
													.addDlnaHelper(
															deviceItem.getUpnp_uuid(),
															dlanHelper);
										}
										dlanHelper.makeDlnaSubscriptionAll();
										deviceItem.getDeviceInfoExtItem()
												.setTimeStamp("0");
									}
								}
								
								String CurrentChannel = "";
								if (map.containsKey("CurrentChannel"))
									CurrentChannel = map.get("CurrentChannel").toString();

								String SlaveList = "";
								if (map.containsKey("SlaveList"))
									SlaveList = map.get("SlaveList").toString();
								
								String TrackSource = "";
								if (map.containsKey("TrackSource"))
									TrackSource = map.get("TrackSource").toString();
								
								String PlayMedium = "";
								if (map.containsKey("PlayMedium"))
									PlayMedium = map.get("PlayMedium").toString();
								
								String InterNetAccess = "1";
								if (map.containsKey("InternetAccess"))
									InterNetAccess = map.get("InternetAccess")
											.toString();
								
								
								String BatteryFlag = "0";
								if (map.containsKey("BatteryFlag"))
									BatteryFlag = map.get("BatteryFlag").toString();
									
								String BatteryPercent = "0";
								if (map.containsKey("BatteryPercent"))
									BatteryPercent = map.get("BatteryPercent").toString();
								

								String VerUpdateFlag = "0";
								if (map.containsKey("VerUpdateFlag"))
									VerUpdateFlag = map.get("VerUpdateFlag").toString();
								
								if (VerUpdateFlag.equals("1")) {
									deviceItem.getDeviceInfoExtItem().setVerUpdateFlag(1);
								} else {
									deviceItem.getDeviceInfoExtItem().setVerUpdateFlag(0);
								}
								
								DeviceItemMeidaInfo deviceInfoExtItem = deviceItem
										.getDeviceInfoExtItem();
								
								// As in the polled version, an empty or non-numeric value here or
								// in the later integer fields throws; the exception is only
								// printed, and the listener is not called.
								int inetAccess = Integer.parseInt(InterNetAccess);
								
								if (System.currentTimeMillis() - showNetDelayTime > NET_DELAY_TIME)
									deviceItem.getDevStatus().setInternet(
											inetAccess);

								deviceInfoExtItem.setTrackSource(TrackSource);
								deviceInfoExtItem.setPlayMedium(PlayMedium);
								deviceInfoExtItem.setTrackURI(TrackURI);
								deviceInfoExtItem.setPlayStatus(CurrentTransportState);
								
								deviceInfoExtItem.setCurrentVolume(
										Integer.parseInt(CurrentVolume),
										TimeStamp);
								deviceInfoExtItem.setPlayMode(Integer
										.parseInt(LoopMode));

								deviceInfoExtItem.setTickTime(ModelUtil.fromTimeString(RelTime));

								deviceInfoExtItem.setTotalTime(ModelUtil.fromTimeString(TrackDuration));
								deviceInfoExtItem.setSlaveList(SlaveList);
								deviceInfoExtItem.setTrackMetaData(TrackMetaData);

								deviceInfoExtItem.setChannel(Integer
										.parseInt(CurrentChannel));
								deviceInfoExtItem.setBatteryPercent(
										Integer.parseInt(BatteryFlag),
										Integer.parseInt(BatteryPercent));

								if (wiimuUpnpServiceProvider != null)
									wiimuUpnpServiceProvider.onLoopExeGetInfoExCallback(map);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the flag first, so a tick already queued returns early, then cancels and drops the
	 * timer; nothing here cancels the event subscriptions.
	 */
	public void stop() {
		isStop = true;
		if(dlnatimer != null){
			dlnatimer.cancel();
			dlnatimer = null ;
		}
	}

}
