// Stand-in for the stock org.teleal.cling.controlpoint.ActionCallback (UPnP library 1.x, not served): run() sends
// the invocation with jUPnP's ActionCallback and reports its outcome through success/failure.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this(actionInvocation, null);
    }

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public synchronized ControlPoint getControlPoint() {
        return controlPoint;
    }

    public synchronized ActionCallback setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
        return this;
    }

    @Override
    public void run() {
        ControlPoint cp = getControlPoint();
        ActionInvocation inv = actionInvocation; // inside, "actionInvocation" is jUPnP's field
        new org.jupnp.controlpoint.ActionCallback(inv.jupnp, cp == null ? null : cp.jupnp) {
            @Override
            public void success(org.jupnp.model.action.ActionInvocation invocation) {
                ActionCallback.this.success(inv);
            }

            @Override
            public void failure(org.jupnp.model.action.ActionInvocation invocation,
                    org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
                ActionCallback.this.failure(inv, UpnpResponse.wrap(operation), defaultMsg);
            }
        }.run();
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
