/*
 * Builds a PlayQueueWithIndex action with the queue name and track index set; subclasses handle
 * the reply.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Starts playing the named queue at the given track index.
 */
public abstract class PlayQueueWithIndex extends ActionCallback {

    /**
     * The index arrives as an unsigned four-byte value, so callers wrap the number themselves, for
     * example new UnsignedIntegerFourBytes(2).
     */
    public PlayQueueWithIndex(Service service, String queueName, UnsignedIntegerFourBytes index) {
        super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("Index", index);
    }
}
