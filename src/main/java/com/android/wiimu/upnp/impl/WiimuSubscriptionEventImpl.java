/*
 * Turns a speaker Device into one of its three services and starts a Cling GENA subscription on
 * that service. Each Cling subscription hook is passed unchanged to the caller's
 * IWiimuSubscriptionEventCallback. The three public methods differ only in which
 * WiimuServiceScanner lookup picks the service. All of them share subscribe, which checks its
 * inputs and submits the anonymous SubscriptionCallback.
 */
package com.android.wiimu.upnp.impl;

import com.android.wiimu.upnp.sucription.IWiimuSubscriptionEvent;
import com.android.wiimu.upnp.sucription.IWiimuSubscriptionEventCallback;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

/**
 * Subscribes through WiimuUpnpActionCaller and passes every event of the subscription to cb. As in
 * WiimuRenderingControlImpl, a null device or a device without the service returns silently.
 */
public class WiimuSubscriptionEventImpl implements IWiimuSubscriptionEvent {

	@Override
	public void subscriptEventAVTransport(Device device, IWiimuSubscriptionEventCallback cb) {
		// The device is checked here so the scanner is never called with null. The resulting null
		// service then stops inside subscribe.
		subscribe(device == null ? null : WiimuServiceScanner.findAVTranportService(device), cb);
	}

	@Override
	public void subscriptEventRenderingControl(Device device, IWiimuSubscriptionEventCallback cb) {
		subscribe(device == null ? null : WiimuServiceScanner.findRenderingControlService(device), cb);
	}

	@Override
	public void subscriptEventPlayQueue(Device device, IWiimuSubscriptionEventCallback cb) {
		subscribe(device == null ? null : WiimuServiceScanner.findPlayQueueService(device), cb);
	}

	private static void subscribe(Service service, final IWiimuSubscriptionEventCallback cb) {
		// Without a service there is nothing to subscribe to, and without cb no hook could be
		// relayed. In either case no request is sent and nothing is reported.
		if (service == null || cb == null)
			return;
		WiimuUpnpActionCaller.execute(new SubscriptionCallback(service) {
			@Override
			protected void failed(GENASubscription s, UpnpResponse r, Exception e, String msg) {
				cb.failed(s, r, e, msg);
			}

			@Override
			protected void established(GENASubscription s) {
				cb.established(s);
			}

			@Override
			protected void ended(GENASubscription s, CancelReason reason, UpnpResponse r) {
				cb.ended(s, reason, r);
			}

			@Override
			protected void eventReceived(GENASubscription s) {
				cb.eventReceived(s);
			}

			@Override
			protected void eventsMissed(GENASubscription s, int missed) {
				cb.eventsMissed(s, missed);
			}
		});
	}
}
