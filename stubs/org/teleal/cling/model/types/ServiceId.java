// Stand-in for the stock org.teleal.cling.model.types.ServiceId (UPnP library 1.x, not served): holds a jUPnP
// ServiceId.
package org.teleal.cling.model.types;

public class ServiceId {
    public final org.jupnp.model.types.ServiceId jupnp;

    public ServiceId(org.jupnp.model.types.ServiceId jupnp) {
        this.jupnp = jupnp;
    }

    public static ServiceId valueOf(String s) {
        return new ServiceId(org.jupnp.model.types.ServiceId.valueOf(s));
    }
}
