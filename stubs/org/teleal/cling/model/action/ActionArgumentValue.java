// Stand-in for the stock org.teleal.cling.model.action.ActionArgumentValue (UPnP library 1.x, not served): one
// jUPnP argument value; toString() gives its UPnP string form.
package org.teleal.cling.model.action;

public class ActionArgumentValue<S> {
    public final org.jupnp.model.action.ActionArgumentValue<?> jupnp;

    public ActionArgumentValue(org.jupnp.model.action.ActionArgumentValue<?> jupnp) {
        this.jupnp = jupnp;
    }

    public Object getValue() {
        return jupnp.getValue();
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
