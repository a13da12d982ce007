/*
 * Per-device UPnP callback receiver that keeps the DeviceItem it was built for and passes every
 * callback to WiimuUpnpServiceProvider's handling, also logging the three subscription events
 * under the tag rookie.
 */
package com.android.wiimu.service;

import android.util.Log;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.WiimuUpnpServiceProvider;

import java.util.Map;

public class ClientDlnaServiceProvider extends WiimuUpnpServiceProvider {

	private DeviceItem deviceItem;
	
	public ClientDlnaServiceProvider(DeviceItem deviceItem){
		this.deviceItem = deviceItem;
	}
	
	/**
	 * Only delegates to the superclass, as does the next method.
	 */
	public void onLoopExeGetInfoExCallback(Map list) {
		super.onLoopExeGetInfoExCallback(list);
	}
	
	public void onOnceGetMediaInfoCallback(Map list) {
		super.onOnceGetMediaInfoCallback(list);
	}

	@Override
	public void onSubscriptionAVTransport(Map<String, String> list) {
		super.onSubscriptionAVTransport(list);
		
		Log.i("rookie","onSubscriptionAVTransport");
	}

	@Override
	public void onSubscriptionPlayQueue(Map<String, String> list) {
		super.onSubscriptionPlayQueue(list);
		
		Log.i("rookie","onSubscriptionPlayQueue");
	}

	@Override
	public void onSubscriptionRenderingControl(Map<String, String> list) {
		super.onSubscriptionRenderingControl(list);
		
		Log.i("rookie","onSubscriptionRenderingControl");
	}
	
}
