/*
 * Builds the DeleteQueue action for the given service with its QueueName input set; subclasses
 * supply success and failure, and the callback is executed like any other ActionCallback.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Deletes the named play queue on the speaker.
 */
public abstract class DeleteQueue extends ActionCallback {

    public DeleteQueue(Service service, String queueName) {
        super(new ActionInvocation(service.getAction("DeleteQueue")));
        getActionInvocation().setInput("QueueName", queueName);
    }
}
