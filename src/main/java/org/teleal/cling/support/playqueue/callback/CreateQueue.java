package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Creates a play queue on the speaker from a QueueContext XML document.
 */
public abstract class CreateQueue extends ActionCallback {

    public CreateQueue(Service service, String queueContext) {
        // Only QueueContext is sent. Success and failure belong to the subclass.
        super(new ActionInvocation(service.getAction("CreateQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
