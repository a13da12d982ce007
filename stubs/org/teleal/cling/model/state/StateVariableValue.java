// Stand-in for the stock org.teleal.cling.model.state.StateVariableValue (UPnP library 1.x, not served): one
// evented jUPnP value; toString() gives its UPnP string form (e.g. a LastChange XML document).
package org.teleal.cling.model.state;

public class StateVariableValue {
    public final org.jupnp.model.state.StateVariableValue<?> jupnp;

    public StateVariableValue(org.jupnp.model.state.StateVariableValue<?> jupnp) {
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
