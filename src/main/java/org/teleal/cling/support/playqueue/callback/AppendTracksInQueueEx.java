package org.teleal.cling.support.playqueue.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

/**
 * Inserts numTracks tracks of a QueueContext XML document before track insertBefore. Subclasses call
 * super.success/failure, which log the outcome.
 */
public class AppendTracksInQueueEx extends ActionCallback {
    private static final Logger LOG = Logger.getLogger(AppendTracksInQueueEx.class.getName());

    public AppendTracksInQueueEx(Service service, String queueContext, int insertBefore, int numTracks) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
        getActionInvocation().setInput("QueueContext", queueContext);
        getActionInvocation().setInput("InsertBefore", insertBefore);
        getActionInvocation().setInput("NumTracks", numTracks);
    }

    @Override
    public void success(ActionInvocation invocation) {
        LOG.fine("AppendTracksInQueueEx done");
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        LOG.warning("AppendTracksInQueueEx failed: " + defaultMsg);
    }
}
