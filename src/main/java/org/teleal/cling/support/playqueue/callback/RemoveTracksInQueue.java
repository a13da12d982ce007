/*
 * Builds a RemoveTracksInQueue action with the queue name and range inputs set; subclasses handle
 * the reply.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Removes numTracks tracks from the named queue, starting at startIndex.
 */
public abstract class RemoveTracksInQueue extends ActionCallback {

    public RemoveTracksInQueue(Service service, String queueName, int startIndex, int numTracks) {
        super(new ActionInvocation(service.getAction("RemoveTracksInQueue")));
        getActionInvocation().setInput("QueueName", queueName);
        // The range is given as start and count: startIndex 4 with numTracks 2 covers indexes 4
        // and 5.
        getActionInvocation().setInput("StartIndex", startIndex);
        getActionInvocation().setInput("NumTracks", numTracks);
    }
}
