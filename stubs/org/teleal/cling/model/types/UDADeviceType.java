// Stand-in for the stock org.teleal.cling.model.types.UDADeviceType (UPnP library 1.x, not served).
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {
    public UDADeviceType(String type, int version) {
        super(new org.jupnp.model.types.UDADeviceType(type, version));
    }
}
