package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Inserts numTracks tracks of a QueueContext XML document before track insertBefore. Subclasses call
 * super.success/failure, which log the outcome.
 */
public class AppendTracksInQueueEx extends AppendTracksInQueue {

    public AppendTracksInQueueEx(Service service, String queueContext, int insertBefore, int numTracks) {
        // The protected super constructor swaps in this action name. The logging in success and
        // failure is inherited.
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
        getActionInvocation().setInput("QueueContext", queueContext);
        // Both are sent as plain ints, unchecked.
        getActionInvocation().setInput("InsertBefore", insertBefore);
        getActionInvocation().setInput("NumTracks", numTracks);
    }
}
