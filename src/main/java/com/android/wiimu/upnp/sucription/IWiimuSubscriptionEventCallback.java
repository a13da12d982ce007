/*
 * Declares five hooks whose signatures match Cling's SubscriptionCallback one to one, so
 * WiimuSubscriptionEventImpl forwards each hook without conversion.
 */
package com.android.wiimu.upnp.sucription;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * The SubscriptionCallback events of one subscription; SubscriptionTools reads the LastChange of
 * an eventReceived subscription.
 */
public interface IWiimuSubscriptionEventCallback {

	public void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
			String defaultMsg);

	public void established(GENASubscription subscription);

	/**
	 * numberOfMissedEvents arrives exactly as Cling's eventsMissed hook gave it.
	 */
	public void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	public void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	public void eventReceived(GENASubscription subscription);
}
