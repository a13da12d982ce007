/*
 * Builds a SetChannel action for instance 0 with the channel number set; subclasses handle the
 * reply.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Sets the speaker's output channel (WiimuBoxChannel 0-2: stereo, left, right).
 */
public abstract class SetChannel extends ActionCallback {

    public SetChannel(Service service, int channel) {
        super(new ActionInvocation(service.getAction("SetChannel")));
        getActionInvocation().setInput("InstanceID", 0);
        // No range check is made here; the number is sent as given.
        getActionInvocation().setInput("Channel", channel);
    }
}
