// Stand-in for the stock org.teleal.cling.support.renderingcontrol.callback.GetMute (UPnP library 1.x, not served):
// RenderingControl GetMute of the Master channel, sent through jUPnP. The vendor's received() takes the value as a
// String (stock: boolean).
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetMute extends ActionCallback {
    public GetMute(Service service) {
        super(new ActionInvocation(service.getAction("GetMute")));
        getActionInvocation().setInput("InstanceID", 0);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, invocation.getOutputMap().get("CurrentMute").toString());
    }

    public abstract void received(ActionInvocation invocation, String currentMute);
}
