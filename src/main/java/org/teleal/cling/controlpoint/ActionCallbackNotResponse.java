package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Fire-and-forget action: ControlPoint.execute(ActionCallbackNotResponse) sends the invocation on a worker thread
 * and nobody hears its outcome.
 */
public class ActionCallbackNotResponse implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    public ActionCallbackNotResponse(ActionInvocation actionInvocation) {
        this(actionInvocation, null);
    }

    public ActionCallbackNotResponse(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public synchronized void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public synchronized void run() {
        new ActionCallback(actionInvocation, controlPoint) {
            @Override
            public void success(ActionInvocation invocation) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        }.run();
    }
}
