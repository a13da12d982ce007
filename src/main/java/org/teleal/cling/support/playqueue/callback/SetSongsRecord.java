/*
 * Prepares the SetSongsRecord action: the public constructor sets service ID, name and page index,
 * while the protected ones take an invocation a subclass has built. Subclasses handle the reply in
 * success and failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Records songs with an online music source.
 */
public abstract class SetSongsRecord extends ActionCallback {

    protected SetSongsRecord(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    protected SetSongsRecord(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public SetSongsRecord(Service service, String serviceID, String name, String pageIndex) {
        super(new ActionInvocation(service.getAction("SetSongsRecord")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("Name", name);
        // pageIndex is a string here, unlike the int page of SearchQueueOnline, so callers format
        // the number themselves.
        getActionInvocation().setInput("PageIndex", pageIndex);
    }
}
