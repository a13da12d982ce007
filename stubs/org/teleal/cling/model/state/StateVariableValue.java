// Stand-in for the stock org.teleal.cling.model.state.StateVariableValue (UPnP library 1.x, not served): one
// evented jUPnP value, e.g. a LastChange XML document.
package org.teleal.cling.model.state;

import org.teleal.cling.model.VariableValue;

public class StateVariableValue extends VariableValue {
    public StateVariableValue(org.jupnp.model.state.StateVariableValue<?> jupnp) {
        super(jupnp);
    }
}
