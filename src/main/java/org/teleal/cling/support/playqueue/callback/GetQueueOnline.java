/*
 * Prepares the speaker's GetQueueOnline action for execution as an ActionCallback. The public
 * constructor looks the action up on the service and sets its five inputs, while the protected
 * ones accept an invocation already built so subclasses can prepare their own. Subclasses read the
 * reply.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Fetches a queue from an online music source (e.g. "Douban") through the speaker.
 */
public abstract class GetQueueOnline extends ActionCallback {

    protected GetQueueOnline(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    /**
     * ControlPoint.execute supplies the control point itself, so passing one here is for running
     * the callback through run() directly.
     */
    protected GetQueueOnline(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public GetQueueOnline(Service service, String serviceID, String userName, String queueContext, int maxItem,
            String flag) {
        super(new ActionInvocation(service.getAction("GetQueueOnline")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("UserName", userName);
        getActionInvocation().setInput("QueueContext", queueContext);
        getActionInvocation().setInput("MaxItem", maxItem);
        getActionInvocation().setInput("Flag", flag);
    }
}
