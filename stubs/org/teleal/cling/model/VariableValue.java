// Stand-in for the stock org.teleal.cling.model.VariableValue (UPnP library 1.x, not served): a jUPnP value;
// toString() gives its UPnP string form.
package org.teleal.cling.model;

public class VariableValue {
    public final org.jupnp.model.VariableValue jupnp;

    public VariableValue(org.jupnp.model.VariableValue jupnp) {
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
