/*
 * A callback base class with empty methods; subclasses override only what they need, and
 * InnerWiimuUpnpBrowseListener calls all three.
 */
package com.android.wiimu.upnp;

import com.android.wiimu.model.DeviceItem;

public class WiimuUpnpBrowseListener {
	/**
	 * 设备查找到设备的时候，并获得服务者的时候
	 * 
	 * @param item
	 *            获得服务者的设备Item
	 */
	
	
	public void deviceAdded(DeviceItem item){}
	
	public void deviceRemoved(DeviceItem item){}
	
	//回调该接口提取 service provider
	public void onServiceProviderListener( WiimuServiceProviderItem libitem ){}

}
