/*
 * Issues RenderingControl actions (alarm queue, channel, device info, mute, volume, slave mask)
 * against a UPnP device and relays each outcome to an IWiimuActionCallback. Each method that sends
 * an action first returns silently when the device is null or WiimuServiceScanner finds no
 * RenderingControl service on it. Otherwise it wraps that service in the matching action callback
 * and hands it to WiimuUpnpActionCaller.execute. On success the caller's callback gets the
 * invocation's output map; on failure it gets the exception that
 * WiimuActionFailureException.makeActionException builds from the invocation, response and
 * message. The equalizer, preset and argument-free slave-mask methods send nothing and either
 * return or throw a no-action exception.
 */
package com.android.wiimu.upnp.impl;

import com.android.wiimu.model.WiimuBoxChannel;
import com.android.wiimu.upnp.IWiimuActionCallback;
import com.android.wiimu.upnp.IWiimuRenderingControl;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.GetChannel;
import org.teleal.cling.support.renderingcontrol.callback.GetControlDeviceInfo;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.MultiPlaySlaveMask;
import org.teleal.cling.support.renderingcontrol.callback.SetChannel;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.cling.support.renderingcontrol.callback.alarm.DeleteAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.GetAlarmQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.SetAlarmQueue;

/**
 * Holds no fields, so one instance can serve any number of devices and calls.
 */
public class WiimuRenderingControlImpl implements IWiimuRenderingControl {

	/**
	 * Sends desiredAlarm as the DeleteAlarmQueue argument. A null device or a device without
	 * RenderingControl returns without ever calling callback, so a caller waiting on it must cover
	 * that case itself. A null callback still sends the action but drops its outcome.
	 */
	@Override
	public void deleteAlarmQueue(String desiredAlarm, Device device, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new DeleteAlarmQueue(serivce, desiredAlarm) {

			@Override
			public void success(ActionInvocation invocation) {

				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
				
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		// Throws WiimuUpnpArgumentException right here if the application's UPnP service is not
		// set. Otherwise the outcome arrives later through success or failure, not as a return
		// value.
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * Same flow as deleteAlarmQueue, with desiredAlarm as the query argument; the queue contents
	 * come back only inside the output map given to callback.success.
	 */
	@Override
	public void getAlarmQueue(String desiredAlarm, Device device,final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new GetAlarmQueue(serivce, desiredAlarm) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
				
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}


	/**
	 * Reads the current channel; unlike the other getters, success also parses the reported value
	 * before forwarding it.
	 */
	@Override
	public void getChannel(Device device, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new GetChannel(serivce ) {

			@Override
			public void success(ActionInvocation invocation) {
				// Runs the base class's success handling first, before this override does its own
				// work.
				super.success(invocation);
				
				if (callback != null) {
					// CurrentChannel must be present and numeric: a missing key throws
					// NullPointerException and a non-numeric value throws NumberFormatException,
					// both raised inside success before callback.success is reached.
					Map<String ,ActionArgumentValue> maps = invocation.getOutputMap();
					//第一步先转成enum
					Integer channel = Integer.parseInt(maps.get("CurrentChannel").getValue().toString());
					HashMap<String, WiimuBoxChannel> channels = new HashMap<String,WiimuBoxChannel>();
					// The number is used as an ordinal into WiimuBoxChannel.values(), so 1 selects
					// the second constant; a value outside 0 to values().length-1 throws
					// ArrayIndexOutOfBoundsException.
					channels.put("CurrentChannel", WiimuBoxChannel.values()[channel.intValue()]);
					// The callback receives the raw output map, in which CurrentChannel keeps the
					// value the device reported rather than a WiimuBoxChannel.
					callback.success(maps);
				}
			}
			
			// Left empty; the channel is read from the output map in success.
			@Override
			public void received(ActionInvocation invocation, int currentChannel) {
				
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * Like the other getters, but the device's own UDN string is sent as the action argument
	 * alongside the service.
	 */
	@Override
	public void getControlDeviceInfo(Device device, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback dvceinfo = new GetControlDeviceInfo(serivce, device.getIdentity().getUdn().toString() ) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
			}
			
			 
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(dvceinfo);
		
	}

	/**
	 * Sends no action and never calls callback. It returns for a null device or a device without
	 * RenderingControl, and throws a no-action exception only when the service is found.
	 */
	@Override
	public void getEqualizer(Device device, IWiimuActionCallback callback) throws WiimuActionFailureException {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce != null){
			throw WiimuActionFailureException.makeNoActionException(" getEqualizer  ","");
		}
	}

	/**
	 * Forwards the output map. The typed received hook is left empty, so the caller reads the mute
	 * value from that map.
	 */
	@Override
	public void getMute(Device device,final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback getmute = new GetMute(serivce ) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

			@Override
			public void received(ActionInvocation invocation, String currentMute) {
				
			}

		};
		
		WiimuUpnpActionCaller.execute(getmute);
	}

	/**
	 * Same shape as getMute; the volume reaches the caller only through the output map, since
	 * received is empty.
	 */
	@Override
	public void getVolume(Device device,final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback getvolume = new GetVolume(serivce ) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

			@Override
			public void received(ActionInvocation invocation, int currentVolume) {
				
			}

		};
		
		WiimuUpnpActionCaller.execute(getvolume);
	}

	/**
	 * Same shape as getEqualizer: no action is sent, and only a device that has the service makes
	 * it throw.
	 */
	@Override
	public void listPresets(Device device, IWiimuActionCallback callback) throws WiimuActionFailureException {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce != null){
			throw WiimuActionFailureException.makeNoActionException(" listPresets  ","");
		}
	}

	/**
	 * Passes slave unchanged to the MultiPlaySlaveMask constructor, with no range check here. This
	 * is the overload that actually sends the action.
	 */
	@Override
	public void multiPlaySlaveMask(Device device, int slave, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new MultiPlaySlaveMask(serivce, slave) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
			}
			
			 
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * Overload without a slave argument. It sends nothing and throws only when the service is
	 * present.
	 */
	@Override
	public void multiPlaySlaveMask(Device device, IWiimuActionCallback callback) throws WiimuActionFailureException {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce != null){
			throw WiimuActionFailureException.makeNoActionException(" multiPlaySlaveMask  ","");
		}
	}

	/**
	 * Sends nothing. It returns for a null device or a missing service, and otherwise throws a
	 * no-action exception.
	 */
	@Override
	public void selectPreset(Device device, IWiimuActionCallback callback) throws WiimuActionFailureException {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce != null){
			throw WiimuActionFailureException.makeNoActionException(" selectPreset  ","");
		}
	}

	/**
	 * Sends desiredAlarm as the alarm to store; the reply's output map goes to callback.success.
	 */
	@Override
	public void setAlarmQueue(String desiredAlarm, Device device, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new SetAlarmQueue(serivce ,desiredAlarm) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
			}
			
			 
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	@Override
	public void setChannel(WiimuBoxChannel desiredChannel, Device device, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		// Converted only after the device and service checks, so a null desiredChannel throws
		// NullPointerException only when an action would otherwise be sent.
		int channel = desiredChannel.toInt();
		final ActionCallback actionCallback = new SetChannel(serivce,channel ) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
				
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}

	/**
	 * Always ends in a no-action exception. There is no null check, so the lookup runs on device
	 * directly; a null device fails there with NullPointerException before the no-action
	 * exception.
	 */
	@Override
	public void setEqualizer(String desiredEqualizer, Device device, IWiimuActionCallback callback) throws WiimuActionFailureException {
		WiimuServiceScanner.findRenderingControlService(device);
		throw WiimuActionFailureException.makeNoActionException(" setEqualizer ", " desiredEqualizer");
	}
	

	/**
	 * desiredMute goes to SetMute as a boolean; a null device or missing service returns silently,
	 * as elsewhere.
	 */
	@Override
	public void setMute(boolean desiredMute,Device device, final IWiimuActionCallback callback) {
		
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new SetMute(serivce,desiredMute ) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
				
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}
	

	/**
	 * desiredVolume is passed through with no range check here; any limit is left to the action or
	 * the device.
	 */
	@Override
	public void setVolume(int desiredVolume,Device device, final IWiimuActionCallback callback) {
		if(device == null)
			return;
		Service serivce = WiimuServiceScanner.findRenderingControlService(device);
		if(serivce == null)
			return;
		final ActionCallback actionCallback = new SetVolume(serivce,desiredVolume ) {

			@Override
			public void success(ActionInvocation invocation) {
				
				if (callback != null) {
					callback.success(invocation.getOutputMap());
				}
				
			}
			
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				if (callback != null) {
					callback.failure(WiimuActionFailureException.makeActionException(invocation, operation, defaultMsg));
				}
			}

		};
		
		WiimuUpnpActionCaller.execute(actionCallback);
	}
	
	

}
