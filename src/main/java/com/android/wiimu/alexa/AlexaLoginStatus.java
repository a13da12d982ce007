/*
 * Finds the UPnP media renderer whose uuid matches the device item, then asks the play-queue
 * helper for user info under the given action key, with the outcome delivered through the
 * callback.
 */
package com.android.wiimu.alexa;

import com.velsanor.mqtt.NotProguard;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.DlnaPlayerData;
import com.android.wiimu.upnp.IWiimuActionCallback;
import com.android.wiimu.upnp.impl.WiimuUpnpActionCaller;

import org.teleal.cling.model.meta.Device;

@NotProguard
public class AlexaLoginStatus {
	
	public static void getLoginStatus(DeviceItem deviceItem,String actionkey,IWiimuActionCallback callback){
		Device upnpDevice = DlnaPlayerData.me().getMediaRenderByuuid(deviceItem.getUpnp_uuid());
		WiimuUpnpActionCaller.getPlayQueueHelper().getUserInfo(upnpDevice, actionkey, callback);
	}
}
