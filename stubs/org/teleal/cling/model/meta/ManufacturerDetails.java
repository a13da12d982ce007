// Stand-in for the stock org.teleal.cling.model.meta.ManufacturerDetails (UPnP library 1.x, not served): holds
// jUPnP ManufacturerDetails.
package org.teleal.cling.model.meta;

public class ManufacturerDetails {
    public final org.jupnp.model.meta.ManufacturerDetails jupnp;

    ManufacturerDetails(org.jupnp.model.meta.ManufacturerDetails jupnp) {
        this.jupnp = jupnp;
    }

    public ManufacturerDetails(String manufacturer) {
        this(new org.jupnp.model.meta.ManufacturerDetails(manufacturer));
    }

    public String getManufacturer() {
        return jupnp.getManufacturer();
    }
}
