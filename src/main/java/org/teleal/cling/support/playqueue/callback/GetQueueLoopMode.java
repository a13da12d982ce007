/*
 * Builds a GetQueueLoopMode action with no inputs set; subclasses read the reply in success and
 * handle errors in failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads the play queue's loop mode: output LoopMode.
 */
public abstract class GetQueueLoopMode extends ActionCallback {

    public GetQueueLoopMode(Service service) {
        super(new ActionInvocation(service.getAction("GetQueueLoopMode")));
    }
}
