// Stand-in for the stock org.teleal.cling.registry.Registry (UPnP library 1.x, not served): the called members of
// the registry, on jUPnP's registry; teleal listeners hear it through one adapter each.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

/**
 * Each teleal listener gets one jUPnP adapter, kept in a map so that adding the same listener
 * twice reuses that adapter and removeListener can find it again. A listener that was never added
 * is ignored on removal, and a null one is ignored on adding. Device collections are built fresh
 * on each call from Device.wrap views, so editing them leaves the registry unchanged.
 */
public class Registry {
    private final UpnpServiceImpl service;
    private final Map<RegistryListener, org.jupnp.registry.RegistryListener> adapters = new HashMap<>();

    public Registry(UpnpServiceImpl service) {
        this.service = service;
    }

    private org.jupnp.registry.Registry j() {
        return service.jupnp.getRegistry();
    }

    public UpnpService getUpnpService() {
        return service;
    }

    public void addListener(RegistryListener listener) {
        if (listener != null) j().addListener(adapter(listener));
    }

    public synchronized void removeListener(RegistryListener listener) {
        org.jupnp.registry.RegistryListener a = adapters.remove(listener);
        if (a != null) j().removeListener(a);
    }

    public Collection<Device> getDevices() {
        List<Device> out = new ArrayList<>();
        for (org.jupnp.model.meta.Device<?, ?, ?> d : j().getDevices()) out.add(Device.wrap(d));
        return out;
    }

    public Collection<RemoteDevice> getRemoteDevices() {
        List<RemoteDevice> out = new ArrayList<>();
        for (org.jupnp.model.meta.RemoteDevice d : j().getRemoteDevices()) out.add(remote(d));
        return out;
    }

    /** Announces a device of this phone (e.g. its media server) and serves it until it is removed. */
    public void addDevice(LocalDevice device) {
        j().addDevice((org.jupnp.model.meta.LocalDevice) device.jupnp);
    }

    public boolean removeDevice(LocalDevice device) {
        return j().removeDevice((org.jupnp.model.meta.LocalDevice) device.jupnp);
    }

    public boolean removeDevice(RemoteDevice device) {
        return j().removeDevice((org.jupnp.model.meta.RemoteDevice) device.jupnp);
    }

    public void removeAllLocalDevices() {
        j().removeAllLocalDevices();
    }

    public void removeAllRemoteDevices() {
        j().removeAllRemoteDevices();
    }

    public boolean update(RemoteDeviceIdentity identity) {
        return j().update(identity.jupnp());
    }

    private static RemoteDevice remote(org.jupnp.model.meta.RemoteDevice d) {
        return (RemoteDevice) Device.wrap(d);
    }

    private static LocalDevice local(org.jupnp.model.meta.LocalDevice d) {
        return (LocalDevice) Device.wrap(d);
    }

    /** The jUPnP listener that hands each event on to the teleal listener, with the teleal views of its devices. */
    public synchronized org.jupnp.registry.RegistryListener adapter(RegistryListener l) {
        return adapters.computeIfAbsent(l, k -> new org.jupnp.registry.RegistryListener() {
            public void remoteDeviceDiscoveryStarted(org.jupnp.registry.Registry r,
                    org.jupnp.model.meta.RemoteDevice d) {
                l.remoteDeviceDiscoveryStarted(Registry.this, remote(d));
            }

            public void remoteDeviceDiscoveryFailed(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d,
                    Exception e) {
                l.remoteDeviceDiscoveryFailed(Registry.this, remote(d), e);
            }

            public void remoteDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                l.remoteDeviceAdded(Registry.this, remote(d));
            }

            public void remoteDeviceUpdated(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                l.remoteDeviceUpdated(Registry.this, remote(d));
            }

            public void remoteDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice d) {
                l.remoteDeviceRemoved(Registry.this, remote(d));
            }

            public void localDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice d) {
                l.localDeviceAdded(Registry.this, local(d));
            }

            public void localDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice d) {
                l.localDeviceRemoved(Registry.this, local(d));
            }

            public void beforeShutdown(org.jupnp.registry.Registry r) {
                l.beforeShutdown(Registry.this);
            }

            public void afterShutdown() {
                l.afterShutdown();
            }
        });
    }
}
