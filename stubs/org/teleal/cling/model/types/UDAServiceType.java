// Stand-in for the stock org.teleal.cling.model.types.UDAServiceType (UPnP library 1.x, not served).
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type) {
        super(new org.jupnp.model.types.UDAServiceType(type));
    }
}
