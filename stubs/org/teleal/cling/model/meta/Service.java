// Stand-in for the stock org.teleal.cling.model.meta.Service (UPnP library 1.x, not served): a view of a jUPnP
// service; its actions are invoked through ActionInvocation/ActionCallback.
package org.teleal.cling.model.meta;

public class Service {
    public final org.jupnp.model.meta.Service jupnp;

    public Service(org.jupnp.model.meta.Service<?, ?> jupnp) {
        this.jupnp = jupnp;
    }

    static Service wrap(org.jupnp.model.meta.Service<?, ?> s) {
        return s == null ? null : new Service(s);
    }

    public Action getAction(String name) {
        org.jupnp.model.meta.Action<?> a = jupnp.getAction(name);
        return a == null ? null : new Action(a);
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
