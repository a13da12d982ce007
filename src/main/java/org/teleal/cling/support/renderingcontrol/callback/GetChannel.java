/*
 * Builds a GetChannel action for instance 0 and, on success, parses the CurrentChannel output into
 * an int for the subclass's received method; subclasses still supply failure.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads the speaker's output channel: output CurrentChannel, also handed to received().
 */
public abstract class GetChannel extends ActionCallback {

    public GetChannel(Service service) {
        super(new ActionInvocation(service.getAction("GetChannel")));
        getActionInvocation().setInput("InstanceID", 0);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The output is read through toString before parsing, so a reply value "2" reaches
        // received as the int 2.
        received(invocation, Integer.parseInt(invocation.getOutputMap().get("CurrentChannel").toString()));
    }

    public abstract void received(ActionInvocation invocation, int currentChannel);
}
