/*
 * Serves as the single entry point both for running UPnP work and for reaching the four operation
 * helpers. The execute overloads accept an ActionCallback, an ActionCallbackNotResponse or a
 * SubscriptionCallback. Each reads the shared AndroidUpnpService from
 * WiimuUpnpApplication.upnpservice, so that field must be set before any call. Each throws
 * WiimuUpnpArgumentException when that service or the callback is null, and otherwise passes the
 * callback to the service's control point. The getter and setter pairs reach the AVTransport, play
 * queue, rendering control and subscription singletons, so a helper set here replaces the delegate
 * for every later user of that singleton.
 */
package com.android.wiimu.upnp.impl;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.upnp.IWiimuAVTransport;
import com.android.wiimu.upnp.IWiimuPlayQueue;
import com.android.wiimu.upnp.IWiimuRenderingControl;
import com.android.wiimu.upnp.sucription.IWiimuSubscriptionEvent;
import com.android.wiimu.upnp.sucription.WiimuUpnpSubscritionCaller;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.controlpoint.SubscriptionCallback;

public class WiimuUpnpActionCaller {

	
	/**
	 * The service is checked before the callback, so when both are null the message names the
	 * service.
	 */
	public static void execute(ActionCallback actionCallback){
		
		AndroidUpnpService upnpService  = WiimuUpnpApplication.upnpservice;
		if(upnpService == null){
			throw new WiimuUpnpArgumentException("AndroidUpnpService  is null , please make sure it initialized");
		}
		
		if(actionCallback == null){
			throw new WiimuUpnpArgumentException("ActionCallback is null,please input the correct ActionCallback");
		}
		
		// Results come back through the callback's own success or failure methods, not through
		// this method.
		upnpService.getControlPoint().execute(actionCallback);
	}
	
	/**
	 * Same checks and order as the ActionCallback overload; the null-argument message is identical
	 * to that overload's.
	 */
	public static void execute(ActionCallbackNotResponse actionCallbackNotResponse){
		
		AndroidUpnpService upnpService  = WiimuUpnpApplication.upnpservice;
		if(upnpService == null){
			throw new WiimuUpnpArgumentException("AndroidUpnpService  is null , please make sure it initialized");
		}
		
		if(actionCallbackNotResponse == null){
			throw new WiimuUpnpArgumentException("ActionCallback is null,please input the correct ActionCallback");
		}
		
		upnpService.getControlPoint().execute(actionCallbackNotResponse);
	}
	
	/**
	 * Same checks for subscriptions, with a message naming SubscriptionCallback.
	 */
	public static void execute(SubscriptionCallback subscriptionCallback){
		
		AndroidUpnpService upnpService  = WiimuUpnpApplication.upnpservice;
		if(upnpService == null){
			throw new WiimuUpnpArgumentException("AndroidUpnpService  is null , please make sure it initialized");
		}
		
		if(subscriptionCallback == null){
			throw new WiimuUpnpArgumentException("SubscriptionCallback is null,please input the correct SubscriptionCallback");
		}
		
		upnpService.getControlPoint().execute(subscriptionCallback);
	}
	
	/**
	 * @return the avtransportHelper
	 */
	public static IWiimuAVTransport getAVTransportHelper() {
		// Returns the singleton caller rather than its delegate, so operations still go to
		// whichever delegate is current at call time.
		return WiimuUpnpAVTransportActionCaller.getInstance();
	}

	/**
	 * get play queue helper 
	 * @return the play queue helper
	 */
	public static IWiimuPlayQueue getPlayQueueHelper(){
		return WiimuUpnpPlayQueueActionCaller.getInstance();
	}
	
	/**
	 * @return the renderingcontrolHelper
	 */
	public static IWiimuRenderingControl  getRenderingControlHelper(){
		return WiimuUpnpRenderingControlActionCaller.getInstance();
	}

	
	
	/**
	 * @return the subscriptHelper
	 */
	public static IWiimuSubscriptionEvent getSubscriptEventHelper() {
		return WiimuUpnpSubscritionCaller.getInstance();
	}

	
	/**
	 * @param avtransportHelper the avtransportHelper to set
	 */
	public static void setAVTransportHelper(IWiimuAVTransport avtransportHelper) {
		WiimuUpnpAVTransportActionCaller.getInstance().setAVTransportHelper(avtransportHelper); 
	}


	/**
	 * @param playqueueHelper the playqueueHelper to set
	 */
	public static void setPlayQueueHelper(IWiimuPlayQueue playqueueHelper) {
		WiimuUpnpPlayQueueActionCaller.getInstance().setPlayQueueHelper(playqueueHelper);
	}
	
	/**
	 * @param renderingcontrolHelper the renderingcontrolHelper to set
	 */
	public static void setRenderingControlHelper(IWiimuRenderingControl renderingcontrolHelper) {
		WiimuUpnpRenderingControlActionCaller.getInstance().setRenderingControlHelper(renderingcontrolHelper);
	}

	
	/**
	 * @param subscriptionHelper the subscriptionHelper to set
	 */
	public static void setSubscriptEventHelper(IWiimuSubscriptionEvent subscriptionHelper) {
		WiimuUpnpSubscritionCaller.getInstance().setSubscriptionEventHelper(subscriptionHelper);
	}
	
	
}
