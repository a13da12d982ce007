package com.android.wiimu.upnp.impl;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * Each lookup returns null when the device lacks the service. A null device throws
 * NullPointerException.
 */
public class WiimuServiceScanner {

	// service names supported by current devices
	public final static String  AVTransport  = "AVTransport";
	public final static String  RenderingControl = "RenderingControl" ;
	public final static String  PlayQueue = "PlayQueue" ;
	
	/**
	 * find pda avtransport service 
	 * @param device
	 * @return the service, or null if the device has none
	 */
	public static Service findAVTranportService(Device device){
		UDAServiceType avtranportType = new UDAServiceType(AVTransport);
		return device.findService(avtranportType);
	}
	
	/**
	 * find pda rendercontrol service
	 * @param device
	 * @return the service, or null if the device has none
	 */
	public static Service findRenderingControlService(Device device) {
		// RenderingControl and AVTransport are matched by UDA service type, while the play queue
		// below is matched by a vendor service ID.
		UDAServiceType renderingControlType = new UDAServiceType(RenderingControl);
		return device.findService(renderingControlType);
	}
	
	/**
	 * find pda play queue service 
	 * @param device
	 * @return the service, or null if the device has none
	 */
	public static Service findPlayQueueService(Device device){
		// The service ID string is parsed again on every call.
		ServiceId playqueueId = ServiceId.valueOf("urn:wiimu-com:serviceId:PlayQueue");
		return device.findService(playqueueId);
	}
	
	
	
	
}
