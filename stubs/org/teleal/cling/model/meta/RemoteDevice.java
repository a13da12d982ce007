// Stand-in for the stock org.teleal.cling.model.meta.RemoteDevice (UPnP library 1.x, not served): a view of a
// jUPnP RemoteDevice found on the network.
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device {
    public RemoteDevice(org.jupnp.model.meta.RemoteDevice jupnp) {
        super(jupnp);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return new RemoteDeviceIdentity((org.jupnp.model.meta.RemoteDeviceIdentity) jupnp.getIdentity());
    }
}
