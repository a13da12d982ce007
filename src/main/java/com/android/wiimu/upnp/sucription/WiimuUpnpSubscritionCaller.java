/*
 * Keeps one process-wide instance whose only state is the current subscription helper. Each of the
 * three subscribe methods passes the device and callback unchanged to that helper, so swapping the
 * helper redirects all later subscriptions.
 */
package com.android.wiimu.upnp.sucription;

import com.android.wiimu.upnp.impl.WiimuSubscriptionEventImpl;

import org.teleal.cling.model.meta.Device;

/**
 * Process-wide facade like WiimuUpnpAVTransportActionCaller: every call goes to the current helper,
 * WiimuSubscriptionEventImpl until replaced.
 */
public class WiimuUpnpSubscritionCaller implements IWiimuSubscriptionEvent {

	private static final WiimuUpnpSubscritionCaller CALLER = new WiimuUpnpSubscritionCaller();

	/**
	 * Shared by all users of the singleton and read afresh on every call.
	 */
	private IWiimuSubscriptionEvent subscriptionEventHelper = new WiimuSubscriptionEventImpl();

	private WiimuUpnpSubscritionCaller() {
	}

	public static WiimuUpnpSubscritionCaller getInstance() {
		return CALLER;
	}

	/**
	 * There is no null check, so a null helper makes the next subscribe call throw
	 * NullPointerException.
	 */
	public void setSubscriptionEventHelper(IWiimuSubscriptionEvent subscriptionEventHelper) {
		this.subscriptionEventHelper = subscriptionEventHelper;
	}

	@Override
	public void subscriptEventAVTransport(Device device, IWiimuSubscriptionEventCallback cb) {
		subscriptionEventHelper.subscriptEventAVTransport(device, cb);
	}

	@Override
	public void subscriptEventRenderingControl(Device device, IWiimuSubscriptionEventCallback cb) {
		subscriptionEventHelper.subscriptEventRenderingControl(device, cb);
	}

	@Override
	public void subscriptEventPlayQueue(Device device, IWiimuSubscriptionEventCallback cb) {
		subscriptionEventHelper.subscriptEventPlayQueue(device, cb);
	}
}
