// Stand-in for the stock org.teleal.cling.model.types.DeviceType (UPnP library 1.x, not served): holds a jUPnP
// DeviceType; toString() is its URN.
package org.teleal.cling.model.types;

public class DeviceType {
    public final org.jupnp.model.types.DeviceType jupnp;

    public DeviceType(org.jupnp.model.types.DeviceType jupnp) {
        this.jupnp = jupnp;
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
