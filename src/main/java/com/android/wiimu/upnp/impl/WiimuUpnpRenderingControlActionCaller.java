/*
 * Keeps one process-wide instance whose single state is the replaceable rendering-control helper.
 * Each IWiimuRenderingControl method forwards its arguments unchanged to whichever helper is
 * current when it runs. Results arrive through the IWiimuActionCallback given. Where a method
 * declares WiimuActionFailureException, the helper's exception reaches the caller unchanged.
 */
package com.android.wiimu.upnp.impl;

import com.android.wiimu.model.WiimuBoxChannel;
import com.android.wiimu.upnp.IWiimuActionCallback;
import com.android.wiimu.upnp.IWiimuRenderingControl;

import org.teleal.cling.model.meta.Device;

/**
 * Process-wide facade like WiimuUpnpAVTransportActionCaller: every call goes to the current helper,
 * WiimuRenderingControlImpl until replaced.
 */
public class WiimuUpnpRenderingControlActionCaller implements IWiimuRenderingControl {

	/**
	 * Built once at class load, so getInstance always yields the same object without locking.
	 */
	private static final WiimuUpnpRenderingControlActionCaller CALLER = new WiimuUpnpRenderingControlActionCaller();

	/**
	 * Stays WiimuRenderingControlImpl until setRenderingControlHelper runs, and is shared by all
	 * users of the singleton.
	 */
	private IWiimuRenderingControl renderingControlHelper = new WiimuRenderingControlImpl();

	private WiimuUpnpRenderingControlActionCaller() {
	}

	public static WiimuUpnpRenderingControlActionCaller getInstance() {
		return CALLER;
	}

	/**
	 * Takes effect for every later call from every caller. A null helper makes each forwarding
	 * method throw NullPointerException.
	 */
	public void setRenderingControlHelper(IWiimuRenderingControl renderingControlHelper) {
		this.renderingControlHelper = renderingControlHelper;
	}

	@Override
	public void setVolume(int volume, Device device, IWiimuActionCallback icb) {
		// The volume is passed as given; this layer checks no range.
		renderingControlHelper.setVolume(volume, device, icb);
	}

	@Override
	public void getVolume(Device device, IWiimuActionCallback icb) {
		renderingControlHelper.getVolume(device, icb);
	}

	@Override
	public void listPresets(Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		renderingControlHelper.listPresets(device, icb);
	}

	@Override
	public void setMute(boolean desireMute, Device device, IWiimuActionCallback icb) {
		renderingControlHelper.setMute(desireMute, device, icb);
	}

	@Override
	public void getMute(Device device, IWiimuActionCallback icb) {
		renderingControlHelper.getMute(device, icb);
	}

	@Override
	public void selectPreset(Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		renderingControlHelper.selectPreset(device, icb);
	}

	@Override
	public void multiPlaySlaveMask(Device device, int mask, IWiimuActionCallback icb) {
		// There are two multiPlaySlaveMask overloads. This one carries a mask to the helper; the
		// other takes no mask and declares WiimuActionFailureException.
		renderingControlHelper.multiPlaySlaveMask(device, mask, icb);
	}

	@Override
	public void multiPlaySlaveMask(Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		renderingControlHelper.multiPlaySlaveMask(device, icb);
	}

	@Override
	public void setEqualizer(String mode, Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		renderingControlHelper.setEqualizer(mode, device, icb);
	}

	@Override
	public void getControlDeviceInfo(Device device, IWiimuActionCallback icb) {
		renderingControlHelper.getControlDeviceInfo(device, icb);
	}

	@Override
	public void getEqualizer(Device device, IWiimuActionCallback icb) throws WiimuActionFailureException {
		renderingControlHelper.getEqualizer(device, icb);
	}

	@Override
	public void setAlarmQueue(String EventDate, Device device, IWiimuActionCallback icb) {
		// EventDate reaches the helper as the raw string; no parsing or validation happens here.
		renderingControlHelper.setAlarmQueue(EventDate, device, icb);
	}

	@Override
	public void deleteAlarmQueue(String EventID, Device device, IWiimuActionCallback icb) {
		renderingControlHelper.deleteAlarmQueue(EventID, device, icb);
	}

	@Override
	public void getAlarmQueue(String reserved, Device device, IWiimuActionCallback icb) {
		renderingControlHelper.getAlarmQueue(reserved, device, icb);
	}

	@Override
	public void setChannel(WiimuBoxChannel channel, Device device, IWiimuActionCallback icb) {
		// The channel enum is passed on as the same object, and a null channel is not caught here.
		renderingControlHelper.setChannel(channel, device, icb);
	}

	@Override
	public void getChannel(Device device, IWiimuActionCallback icb) {
		renderingControlHelper.getChannel(device, icb);
	}
}
