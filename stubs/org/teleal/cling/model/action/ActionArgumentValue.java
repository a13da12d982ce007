// Stand-in for the stock org.teleal.cling.model.action.ActionArgumentValue (UPnP library 1.x, not served): one
// output value of a jUPnP action invocation.
package org.teleal.cling.model.action;

import org.teleal.cling.model.VariableValue;

public class ActionArgumentValue<S> extends VariableValue {
    public ActionArgumentValue(org.jupnp.model.action.ActionArgumentValue<?> jupnp) {
        super(jupnp);
    }
}
