package com.android.wiimu.upnp.sucription;

import org.teleal.cling.model.meta.Device;

/**
 * GENA subscriptions to a speaker's services; the events and the subscription's fate reach cb.
 */
public interface IWiimuSubscriptionEvent {

	/**
	 * In WiimuSubscriptionEventImpl a null device, a missing service or a null cb subscribes
	 * nothing.
	 */
	public void subscriptEventAVTransport(Device device, IWiimuSubscriptionEventCallback cb);

	public void subscriptEventRenderingControl(Device device, IWiimuSubscriptionEventCallback cb);

	public void subscriptEventPlayQueue(Device device, IWiimuSubscriptionEventCallback cb);
}
