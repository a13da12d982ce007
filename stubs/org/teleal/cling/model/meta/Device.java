// Stand-in for the stock org.teleal.cling.model.meta.Device (UPnP library 1.x, not served): a view of a jUPnP
// device. wrap() gives the same view for the same jUPnP device as long as someone holds it.
package org.teleal.cling.model.meta;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device {
    private static final Map<Object, WeakReference<Device>> VIEWS = new WeakHashMap<>();
    public final org.jupnp.model.meta.Device jupnp;

    protected Device(org.jupnp.model.meta.Device<?, ?, ?> jupnp) {
        this.jupnp = jupnp;
        synchronized (VIEWS) {
            VIEWS.remove(jupnp); // jUPnP devices are equal by UDN: keep this instance as the key
            VIEWS.put(jupnp, new WeakReference<>(this));
        }
    }

    public static Device wrap(org.jupnp.model.meta.Device<?, ?, ?> d) {
        if (d == null) return null;
        synchronized (VIEWS) {
            WeakReference<Device> r = VIEWS.get(d);
            Device view = r == null ? null : r.get();
            if (view != null && view.jupnp == d) return view;
            return d instanceof org.jupnp.model.meta.LocalDevice ? new LocalDevice((org.jupnp.model.meta.LocalDevice) d)
                    : new RemoteDevice((org.jupnp.model.meta.RemoteDevice) d);
        }
    }

    public DeviceIdentity getIdentity() {
        return new DeviceIdentity(jupnp.getIdentity());
    }

    public DeviceType getType() {
        return new DeviceType(jupnp.getType());
    }

    public DeviceDetails getDetails() {
        return new DeviceDetails(jupnp.getDetails());
    }

    public Device[] getEmbeddedDevices() {
        org.jupnp.model.meta.Device<?, ?, ?>[] e = jupnp.getEmbeddedDevices();
        Device[] out = new Device[e == null ? 0 : e.length];
        for (int i = 0; i < out.length; i++) out[i] = wrap(e[i]);
        return out;
    }

    public Service findService(ServiceType type) {
        return Service.wrap(jupnp.findService(type.jupnp));
    }

    public Service findService(ServiceId id) {
        return Service.wrap(jupnp.findService(id.jupnp));
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
