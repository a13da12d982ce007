package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Replaces the speaker's play queue of the same name with the given QueueContext XML document.
 */
public abstract class ReplaceQueue extends ActionCallback {

    public ReplaceQueue(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("ReplaceQueue")));
        // No QueueName input is sent. The queue to replace is the one with the same name as the
        // XML document.
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
