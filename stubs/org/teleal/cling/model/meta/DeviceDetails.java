// Stand-in for the stock org.teleal.cling.model.meta.DeviceDetails (UPnP library 1.x, not served): holds jUPnP
// DeviceDetails.
package org.teleal.cling.model.meta;

public class DeviceDetails {
    public final org.jupnp.model.meta.DeviceDetails jupnp;

    public DeviceDetails(org.jupnp.model.meta.DeviceDetails jupnp) {
        this.jupnp = jupnp;
    }

    /** Vendor addition: the two names after the friendly name are not part of the published description. */
    public DeviceDetails(String friendlyName, String ssidName, String uuid, ManufacturerDetails manufacturer,
            ModelDetails model) {
        this(new org.jupnp.model.meta.DeviceDetails(friendlyName, manufacturer.jupnp, model.jupnp));
    }

    public String getFriendlyName() {
        return jupnp.getFriendlyName();
    }

    public ManufacturerDetails getManufacturerDetails() {
        return new ManufacturerDetails(jupnp.getManufacturerDetails());
    }

    public ModelDetails getModelDetails() {
        return new ModelDetails(jupnp.getModelDetails());
    }
}
