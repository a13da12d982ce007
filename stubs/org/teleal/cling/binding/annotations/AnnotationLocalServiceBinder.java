// Stand-in for the stock org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder (UPnP library 1.x, not
// served): jUPnP's binder reads the class, so its UPnP annotations are jUPnP's (org.jupnp.binding.annotations).
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;

public class AnnotationLocalServiceBinder {
    @SuppressWarnings("unchecked")
    public <T> LocalService<T> read(Class<T> serviceClass) {
        return new LocalService<>(new org.jupnp.binding.annotations.AnnotationLocalServiceBinder().read(serviceClass));
    }
}
