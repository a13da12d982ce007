/*
 * Prepares the UserRegister action: the public constructor sets service ID, name and user name as
 * strings, while the protected ones take an invocation a subclass has built. Subclasses handle the
 * reply.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Registers a user with an online music source.
 */
public abstract class UserRegister extends ActionCallback {

    protected UserRegister(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    /**
     * ControlPoint.execute sets the control point itself; passing one here lets run() be called
     * directly.
     */
    protected UserRegister(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public UserRegister(Service service, String serviceID, String name, String userName) {
        super(new ActionInvocation(service.getAction("UserRegister")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("Name", name);
        getActionInvocation().setInput("UserName", userName);
    }
}
