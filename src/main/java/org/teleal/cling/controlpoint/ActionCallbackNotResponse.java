package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Fire-and-forget action: ControlPoint.execute(ActionCallbackNotResponse) sends the invocation on a worker thread,
 * returns nothing to wait on, and the outcome is dropped.
 */
public class ActionCallbackNotResponse extends ActionCallback {

    public ActionCallbackNotResponse(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public ActionCallbackNotResponse(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    /**
     * A successful reply is dropped; nothing reads the output map.
     */
    @Override
    public void success(ActionInvocation invocation) {
    }

    /**
     * Failures are dropped as well, with or without a response: nothing is logged, retried or
     * reported.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
