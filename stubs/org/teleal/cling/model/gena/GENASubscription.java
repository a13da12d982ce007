// Stand-in for the stock org.teleal.cling.model.gena.GENASubscription (UPnP library 1.x, not served): a view of a
// jUPnP GENA subscription and the state variable values its last event carried.
package org.teleal.cling.model.gena;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.state.StateVariableValue;

public class GENASubscription {
    public final org.jupnp.model.gena.GENASubscription<?> jupnp;

    public GENASubscription(org.jupnp.model.gena.GENASubscription<?> jupnp) {
        this.jupnp = jupnp;
    }

    public String getSubscriptionId() {
        return jupnp.getSubscriptionId();
    }

    public Map<String, StateVariableValue> getCurrentValues() {
        Map<String, StateVariableValue> out = new LinkedHashMap<>();
        jupnp.getCurrentValues().forEach((k, v) -> out.put(k, new StateVariableValue(v)));
        return out;
    }
}
