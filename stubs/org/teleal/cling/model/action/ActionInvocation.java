// Stand-in for the stock org.teleal.cling.model.action.ActionInvocation (UPnP library 1.x, not served): holds a
// jUPnP ActionInvocation; inputs go in as their string form, which jUPnP converts to the argument's UPnP type.
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {
    public final org.jupnp.model.action.ActionInvocation jupnp;

    public ActionInvocation(Action action) {
        jupnp = new org.jupnp.model.action.ActionInvocation(action.jupnp);
    }

    /** Throws IllegalArgumentException for an unknown input, jUPnP's InvalidValueException for a bad value. */
    public void setInput(String argumentName, Object value) {
        jupnp.setInput(argumentName, value == null ? null : value.toString());
    }

    public Map<String, ActionArgumentValue> getOutputMap() {
        Map<String, ActionArgumentValue> out = new LinkedHashMap<>();
        for (org.jupnp.model.action.ActionArgumentValue<?> a : jupnp.getOutput())
            out.put(a.getArgument().getName(), new ActionArgumentValue<>(a));
        return out;
    }

    public ActionException getFailure() {
        org.jupnp.model.action.ActionException f = jupnp.getFailure();
        return f == null || f instanceof ActionException ? (ActionException) f
                : new ActionException(f.getErrorCode(), f.getMessage());
    }
}
