package org.teleal.cling.support.playqueue.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/**
 * Appends the tracks of a QueueContext XML document to the queue it names. Subclasses call
 * super.success/failure, which log the outcome; AppendTracksInQueueEx shares them.
 */
public class AppendTracksInQueue extends ActionCallback {
    private static final Logger LOG = Logger.getLogger(AppendTracksInQueue.class.getName());

    public AppendTracksInQueue(Service service, String queueContext) {
        // Chains to the protected constructor, then sets the single input this action takes.
        this(new ActionInvocation(service.getAction("AppendTracksInQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }

    /**
     * For subclasses that name a different action on the same service. They set their own inputs.
     */
    protected AppendTracksInQueue(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only logged. No listener or status is told.
        LOG.fine("tracks appended");
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        // defaultMsg is the only detail kept from the failure.
        LOG.warning("appending tracks failed: " + defaultMsg);
    }
}
