// Stand-in for the stock org.teleal.cling.support.renderingcontrol.callback.GetVolume (UPnP library 1.x, not
// served): RenderingControl GetVolume of the Master channel, sent through jUPnP.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetVolume extends ActionCallback {
    public GetVolume(Service service) {
        super(new ActionInvocation(service.getAction("GetVolume")));
        getActionInvocation().setInput("InstanceID", 0);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, Integer.parseInt(invocation.getOutputMap().get("CurrentVolume").toString()));
    }

    public abstract void received(ActionInvocation invocation, int currentVolume);
}
