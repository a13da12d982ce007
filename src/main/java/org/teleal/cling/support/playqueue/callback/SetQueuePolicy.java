package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Sets how the speaker plays a queue; the policy travels in a QueueContext XML document.
 */
public abstract class SetQueuePolicy extends ActionCallback {

    public SetQueuePolicy(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("SetQueuePolicy")));
        // There is no separate policy input; the whole policy is in the XML.
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
