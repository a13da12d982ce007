/*
 * Keeps a pool of per-device DLNA service providers in step with UPnP discovery and asks the
 * application to refresh its device list. Add and remove events log the device status as JSON and
 * then call refreshDevices; on removal the pool entry is dropped first. A provider is created only
 * when a service provider item arrives: a new ClientDlnaServiceProvider is stored under the
 * device's upnp_uuid and passed to that item's service provider through execute. deviceAdded
 * itself never creates a provider.
 */
package com.velsanor.local.service

import android.util.Log

import com.android.wiimu.model.DeviceItem
import com.android.wiimu.upnp.WiimuServiceProviderItem
import com.android.wiimu.upnp.WiimuUpnpBrowseListener
import com.velsanor.MainApplication
import com.velsanor.cloud.utils.GsonUtil
import com.velsanor.utils.log.LogsUtil

class ClientUpnpBrowseRegistryListener : WiimuUpnpBrowseListener() {
    override fun deviceAdded(deviceItem: DeviceItem?) {
        super.deviceAdded(deviceItem)
        // If the item or its status is null, the name is null and the log text reads "null".
        val name = deviceItem?.devStatus?.deviceName
        LogsUtil.logInfo(
            "LPRN_LOCAL_TAG", "device added " + name + ": " +
                    GsonUtil.toJson(deviceItem?.devStatus)
        )
        // Runs on every add event, including one with a null item.
        refreshDevices()
    }

    override fun deviceRemoved(deviceItem: DeviceItem?) {
        super.deviceRemoved(deviceItem)
        val name = deviceItem?.devStatus?.deviceName
        LogsUtil.logInfo(
            "LPRN_LOCAL_TAG", "device removed " + name + ": " +
                    GsonUtil.toJson(deviceItem?.devStatus)
        )
        // The provider is dropped before refreshDevices so the refresh runs after the pool has lost
        // this device.
        removeProvider(deviceItem)
        refreshDevices()
    }

    override fun onServiceProviderListener(serviceProviderItem: WiimuServiceProviderItem?) {
        super.onServiceProviderListener(serviceProviderItem)
        // A null item still reaches the superclass call above, but no provider is built.
        if (serviceProviderItem == null) {
            return
        }
        val clientDlnaServiceProvider = createProvider(serviceProviderItem.deviceItem)
        if (clientDlnaServiceProvider != null) {
            // execute is reached only when createProvider got a non-null deviceItem.
            serviceProviderItem.getServiceProvider().execute(clientDlnaServiceProvider)
        }
    }

    // Replaces any provider already registered under the device's UUID.
    private fun createProvider(item: DeviceItem?): ClientDlnaServiceProvider? {
        if (item == null) {
            return null
        }
        // The pool is keyed by upnp_uuid, so two devices with the same UUID share one slot.
        if (ClientDlnaServiceProviderPool.getInstance().getProvider(item.upnp_uuid) != null) {
            ClientDlnaServiceProviderPool.getInstance().removeProvider(item.upnp_uuid)
        }
        val clientDlnaServiceProvider = ClientDlnaServiceProvider(item)
        ClientDlnaServiceProviderPool.getInstance().addProvider(item.upnp_uuid, clientDlnaServiceProvider)
        Log.i("CLIENT_TAG", "add client device service provider")
        return clientDlnaServiceProvider
    }

    private fun removeProvider(item: DeviceItem?) {
        if (item == null) {
            return
        }
        // When no provider is registered this does nothing, but the log line below is still
        // written.
        if (ClientDlnaServiceProviderPool.getInstance().getProvider(item.upnp_uuid) != null) {
            ClientDlnaServiceProviderPool.getInstance().removeProvider(item.upnp_uuid)
        }
        Log.i("CLIENT_TAG", "delete client device service provider")
    }

    fun refreshDevices() {
        // Delegates to the MainApplication singleton, so the listener holds no device list of its
        // own.
        MainApplication.instance.refreshDevices()
    }
}
