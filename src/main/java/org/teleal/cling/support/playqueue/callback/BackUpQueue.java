package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Asks the speaker to keep a copy of the queue described by the QueueContext XML document.
 */
public abstract class BackUpQueue extends ActionCallback {

    /**
     * Only QueueContext is sent, with no separate name input. The subclass supplies success and
     * failure.
     */
    public BackUpQueue(Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("BackUpQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
