package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads a speaker's multiroom state: outputs MultiType ("1" master, "0" slave), SlaveMask, Status
 * (the status JSON) and SlaveList. udn, the asked speaker's own UDN, goes as input UDN.
 */
public abstract class GetControlDeviceInfo extends ActionCallback {
    protected final String udn;

    public GetControlDeviceInfo(Service service, String udn) {
        super(new ActionInvocation(service.getAction("GetControlDeviceInfo")));
        getActionInvocation().setInput("InstanceID", 0);
        getActionInvocation().setInput("UDN", udn);
        // Kept protected so that a subclass can match the reply to the speaker it asked.
        this.udn = udn;
    }
}
