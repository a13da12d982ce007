// Stand-in for the stock org.teleal.cling.model.types.ServiceType (UPnP library 1.x, not served): holds a jUPnP
// ServiceType.
package org.teleal.cling.model.types;

public class ServiceType {
    public final org.jupnp.model.types.ServiceType jupnp;

    public ServiceType(org.jupnp.model.types.ServiceType jupnp) {
        this.jupnp = jupnp;
    }
}
