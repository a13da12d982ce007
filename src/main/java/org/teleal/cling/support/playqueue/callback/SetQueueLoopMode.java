package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Sets the play queue's loop mode (the speaker's LoopMode number).
 */
public abstract class SetQueueLoopMode extends ActionCallback {

    public SetQueueLoopMode(Service service, int loopMode) {
        super(new ActionInvocation(service.getAction("SetQueueLoopMode")));
        // Sent unchecked. GetQueueLoopMode reads the same LoopMode back.
        getActionInvocation().setInput("LoopMode", loopMode);
    }
}
