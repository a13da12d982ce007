// Stand-in for the stock org.teleal.cling.model.meta.Action (UPnP library 1.x, not served): holds a jUPnP Action.
package org.teleal.cling.model.meta;

public class Action {
    public final org.jupnp.model.meta.Action jupnp;

    public Action(org.jupnp.model.meta.Action<?> jupnp) {
        this.jupnp = jupnp;
    }
}
