// Stand-in for the stock org.teleal.cling.model.meta.LocalService (UPnP library 1.x, not served): holds a jUPnP
// LocalService (made by AnnotationLocalServiceBinder).
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;

public class LocalService<T> extends Service {
    public LocalService(org.jupnp.model.meta.LocalService<T> jupnp) {
        super(jupnp);
    }

    @SuppressWarnings("unchecked")
    public void setManager(DefaultServiceManager<T> manager) {
        ((org.jupnp.model.meta.LocalService<T>) jupnp).setManager(manager.jupnp);
    }
}
