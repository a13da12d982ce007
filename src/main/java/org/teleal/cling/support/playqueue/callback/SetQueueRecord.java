/*
 * Prepares the SetQueueRecord action as an ActionCallback: the public constructor sets service ID,
 * name and a QueueContext document, while the protected ones accept an invocation a subclass has
 * built. Subclasses handle the reply.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Records a queue with an online music source.
 */
public abstract class SetQueueRecord extends ActionCallback {

    protected SetQueueRecord(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    /**
     * With a control point given, run() can be called directly instead of going through
     * ControlPoint.execute.
     */
    protected SetQueueRecord(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public SetQueueRecord(Service service, String serviceID, String name, String queueContext) {
        super(new ActionInvocation(service.getAction("SetQueueRecord")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("Name", name);
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
