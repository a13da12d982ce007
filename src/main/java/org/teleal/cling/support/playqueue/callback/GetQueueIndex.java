package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Asks which track of the named queue plays now; the speaker's answer is in the output map.
 */
public abstract class GetQueueIndex extends ActionCallback {

    public GetQueueIndex(Service service, String queueName) {
        // Nothing is parsed here. The subclass reads the answer from getOutputMap in success.
        super(new ActionInvocation(service.getAction("GetQueueIndex")));
        getActionInvocation().setInput("QueueName", queueName);
    }
}
