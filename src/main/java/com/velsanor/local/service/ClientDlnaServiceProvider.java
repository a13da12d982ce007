/*
 * Extends the library's UPnP service provider for one device. Every override calls the superclass
 * handler first, and the three subscription callbacks then write an info log line under the shared
 * client tag. No state is kept beyond the device item.
 */
package com.velsanor.local.service;

import android.util.Log;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.WiimuUpnpServiceProvider;
import com.velsanor.local.util.PublicContentUtil;

import java.util.Map;

public class ClientDlnaServiceProvider extends WiimuUpnpServiceProvider {

    /**
     * Device this provider was built for, taken from the constructor.
     */
    private DeviceItem deviceItem;
    public ClientDlnaServiceProvider(DeviceItem item){
        deviceItem = item;
    }
    /**
     * Both info callbacks only delegate, so their behaviour is the superclass's.
     */
    @Override
    public void onLoopExeGetInfoExCallback(Map map) {
        super.onLoopExeGetInfoExCallback(map);
    }

    @Override
    public void onOnceGetMediaInfoCallback(Map map) {
        super.onOnceGetMediaInfoCallback(map);

    }

    @Override
    public void onSubscriptionAVTransport(Map<String, String> map) {
        super.onSubscriptionAVTransport(map);
        Log.i(PublicContentUtil.ClientTAG,"onSubscriptionAVTransport");
    }

    @Override
    public void onSubscriptionPlayQueue(Map<String, String> map) {
        super.onSubscriptionPlayQueue(map);
        Log.i(PublicContentUtil.ClientTAG,"onSubscriptionPlayQueue");
    }

    @Override
    public void onSubscriptionRenderingControl(Map<String, String> map) {
        super.onSubscriptionRenderingControl(map);
        Log.i(PublicContentUtil.ClientTAG,"onSubscriptionRenderingControl");
    }
}
