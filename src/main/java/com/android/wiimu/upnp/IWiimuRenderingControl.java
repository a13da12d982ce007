/*
 * Declares rendering-side actions on a UPnP Device: volume and mute get and set, presets,
 * equalizer, slave mask, alarm queue, channel and a control-device info query. Every method
 * returns void and reports through its IWiimuActionCallback.
 */
package com.android.wiimu.upnp;

import com.android.wiimu.model.WiimuBoxChannel;
import com.android.wiimu.upnp.impl.WiimuActionFailureException;

import org.teleal.cling.model.meta.Device;

public interface IWiimuRenderingControl {
	
	public void setVolume ( int volume,Device device,IWiimuActionCallback icb);

	public void getVolume ( Device device,IWiimuActionCallback icb);

	public void listPresets ( Device device,IWiimuActionCallback icb)throws WiimuActionFailureException;

	public void setMute(boolean desireMute, Device device,IWiimuActionCallback icb);

	public void getMute(Device device,IWiimuActionCallback icb);

	public void selectPreset( Device device,IWiimuActionCallback icb)throws WiimuActionFailureException;

	/**
	 * The overload taking an int mask declares no exception, while the mask-less overload declares
	 * WiimuActionFailureException.
	 */
	public void multiPlaySlaveMask( Device device,int mask, IWiimuActionCallback icb);

	public void multiPlaySlaveMask( Device device, IWiimuActionCallback icb)throws WiimuActionFailureException;

	public void setEqualizer(String mode, Device device,IWiimuActionCallback icb)throws WiimuActionFailureException;

	/**
	 * InnerWiimuUpnpBrowseListener calls this for each new device and reads the MultiType,
	 * SlaveMask, Status and SlaveList keys from the success Map.
	 */
	public void getControlDeviceInfo(Device device,IWiimuActionCallback icb);
	
	public void getEqualizer(Device device,IWiimuActionCallback icb)throws WiimuActionFailureException;
	
	public void setAlarmQueue(String EventDate,Device device,IWiimuActionCallback icb);
	
	public void deleteAlarmQueue(String EventID,Device device,IWiimuActionCallback icb);
	
	public void getAlarmQueue(String reserved, Device device,IWiimuActionCallback icb);

	public void setChannel(WiimuBoxChannel channel,Device device,IWiimuActionCallback icb);
	
	public void getChannel(Device device,IWiimuActionCallback icb);
}
