// Stand-in for the stock org.teleal.cling.model.meta.LocalDevice (UPnP library 1.x, not served): builds and views
// a jUPnP LocalDevice.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

/**
 * jUPnP's validation errors are handed on as text appended to the exception message.
 */
public class LocalDevice extends Device {
    public LocalDevice(org.jupnp.model.meta.LocalDevice jupnp) {
        super(jupnp);
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService service)
            throws ValidationException {
        super(build(identity, type, details, service));
    }

    private static org.jupnp.model.meta.LocalDevice build(DeviceIdentity identity, DeviceType type,
            DeviceDetails details, LocalService service) throws ValidationException {
        try {
            return new org.jupnp.model.meta.LocalDevice(identity.jupnp, type.jupnp, details.jupnp,
                    (org.jupnp.model.meta.LocalService<?>) service.jupnp);
        } catch (org.jupnp.model.ValidationException e) {
            throw new ValidationException(e.getMessage() + " " + e.getErrors());
        }
    }
}
