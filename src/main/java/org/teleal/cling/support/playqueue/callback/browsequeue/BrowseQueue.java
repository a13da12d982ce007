package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads a play queue of the speaker by name. success hands the queue name and the QueueContext XML
 * document the speaker returned to received.
 */
public abstract class BrowseQueue extends ActionCallback {
    private final String queueName;

    public BrowseQueue(Service service, String queueName) {
        super(new ActionInvocation(service.getAction("BrowseQueue")));
        getActionInvocation().setInput("QueueName", queueName);
        // Kept so that received can name the queue without reading back the invocation's inputs.
        this.queueName = queueName;
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The reply always reaches received as a String, even though the parameter is typed
        // Object.
        received(queueName, invocation.getOutputMap().get("QueueContext").toString());
    }

    public abstract void received(String queueName, Object queueContext);
}
