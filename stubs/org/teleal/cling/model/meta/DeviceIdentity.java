// Stand-in for the stock org.teleal.cling.model.meta.DeviceIdentity (UPnP library 1.x, not served): holds a jUPnP
// DeviceIdentity.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

/**
 * Unlike the library's class, no equals by UDN.
 */
public class DeviceIdentity {
    public final org.jupnp.model.meta.DeviceIdentity jupnp;

    public DeviceIdentity(org.jupnp.model.meta.DeviceIdentity jupnp) {
        this.jupnp = jupnp;
    }

    public DeviceIdentity(UDN udn) {
        this(new org.jupnp.model.meta.DeviceIdentity(udn.jupnp));
    }

    public UDN getUdn() {
        return jupnp.getUdn() == null ? null : new UDN(jupnp.getUdn());
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
