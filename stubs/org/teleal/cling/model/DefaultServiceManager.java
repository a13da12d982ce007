// Stand-in for the stock org.teleal.cling.model.DefaultServiceManager (UPnP library 1.x, not served): holds jUPnP's.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> {
    public final org.jupnp.model.DefaultServiceManager<T> jupnp;

    @SuppressWarnings("unchecked")
    public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
        jupnp = new org.jupnp.model.DefaultServiceManager<>((org.jupnp.model.meta.LocalService<T>) service.jupnp,
                serviceClass);
    }
}
