// Stand-in for the stock org.teleal.cling.model.meta.RemoteDeviceIdentity (UPnP library 1.x, not served): holds a
// jUPnP RemoteDeviceIdentity.
package org.teleal.cling.model.meta;

import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {
    public RemoteDeviceIdentity(org.jupnp.model.meta.RemoteDeviceIdentity jupnp) {
        super(jupnp);
    }

    public org.jupnp.model.meta.RemoteDeviceIdentity jupnp() {
        return (org.jupnp.model.meta.RemoteDeviceIdentity) jupnp;
    }

    public URL getDescriptorURL() {
        return jupnp().getDescriptorURL();
    }
}
