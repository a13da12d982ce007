/*
 * Reacts to UPnP device registry events. Adds and removals each broadcast REFRESH_UI_DEVICELIST
 * through WAApplication and then notify the optional LPServiceCallback, and a removal also drops
 * the device's provider from ClientDlnaServiceProviderPool. When a service provider item arrives,
 * a fresh ClientDlnaServiceProvider is built for its device, stored in the pool under the device's
 * UPnP uuid and handed to the item's execute.
 */
package com.android.wiimu.service;

import android.content.Intent;
import android.util.Log;

import com.android.wiimu.app.WAApplication;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.WiimuServiceProviderItem;
import com.android.wiimu.upnp.WiimuUpnpBrowseListener;

public class ClientUpnpBrowseRegistryListener extends WiimuUpnpBrowseListener {

    LPServiceCallback serviceCallback;

    public ClientUpnpBrowseRegistryListener(LPServiceCallback serviceCallback) {
        // Runs the no-arg constructor, and so super(), before storing the callback; the callback
        // may be null, which each use checks.
        this();
        this.serviceCallback = serviceCallback;
    }

    public ClientUpnpBrowseRegistryListener() {
        super();
    }

    private void deleteClientDeviceServiceProvider(DeviceItem device) {
        if (device == null)
            return;
        ClientDlnaServiceProvider provider = ClientDlnaServiceProviderPool.me().getDlanHelper(device.getUpnp_uuid());
        if (provider != null) {
            ClientDlnaServiceProviderPool.me().removeDlnaHelper(device.getUpnp_uuid());
        }

    }

    private ClientDlnaServiceProvider getClientDeviceServiceProvider(DeviceItem device) {
        if (device == null)
            return null;
        ClientDlnaServiceProvider provider = ClientDlnaServiceProviderPool.me().getDlanHelper(device.getUpnp_uuid());

        // Any existing provider is dropped because addDlnaHelper keeps the first entry per key;
        // without the removal the pool would keep the old provider while a new one is returned.
        if (provider != null) {
            ClientDlnaServiceProviderPool.me().removeDlnaHelper(device.getUpnp_uuid());
            provider = null;
        }

        if (provider == null) {
            provider = new ClientDlnaServiceProvider(device);
        }

        ClientDlnaServiceProviderPool.me().addDlnaHelper(device.getUpnp_uuid(), provider);


        return provider;
    }

    public void deviceAdded(DeviceItem device) {

        super.deviceAdded(device);

        // device and its getDevStatus() result are dereferenced here, so neither may be null; the
        // same holds in deviceRemoved.
        Log.i("WiimuSDK", "device added:" + device.getDevStatus().getSSID());
        updateUI();

        if (serviceCallback != null) serviceCallback.LPServiceAdd(device);

    }

    public void deviceRemoved(DeviceItem device) {
        super.deviceRemoved(device);

        Log.i("WiimuSDK", "device removed:" + device.getDevStatus().getSSID());
        deleteClientDeviceServiceProvider(device);
        updateUI();

        if (serviceCallback != null) serviceCallback.LPServiceRemove(device);
    }

    public void onServiceProviderListener(WiimuServiceProviderItem item) {
        super.onServiceProviderListener(item);
        if (item == null)
            return;
        ClientDlnaServiceProvider provider = getClientDeviceServiceProvider(item.getDeviceItem());
        if (provider != null)
            item.getServiceProvider().execute(provider);
    }

    public void updateUI() {
        Intent intent = new Intent();
        intent.setAction("REFRESH_UI_DEVICELIST");
        WAApplication.me.sendBroadcast(intent);
    }
}
