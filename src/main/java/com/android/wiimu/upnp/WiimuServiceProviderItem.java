/*
 * Pairs a DeviceItem with its DlnaServiceProvider; updateDlna fills both and passes the pair to
 * onServiceProviderListener. Serializing it works only if both referenced objects are serializable
 * or null.
 */
package com.android.wiimu.upnp;

import com.android.wiimu.model.DeviceItem;

import java.io.Serializable;

public class WiimuServiceProviderItem implements Serializable{
	private DeviceItem deviceItem;
	private DlnaServiceProvider  serviceProvider;

	/***
	 * 
	 * @return 设备属性
	 */
	public DeviceItem getDeviceItem() {
		return deviceItem;
	}

	/**
	 * 
	 * @return 反回设备的服务者对象 
	 */
	public DlnaServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setDeviceItem(DeviceItem deviceItem) {
		this.deviceItem = deviceItem;
	}

	public void setServiceProvider(DlnaServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
	
	
}
