/*
 * Builds a DeleteAlarmQueue action for instance 0 with the alarm's event ID set; subclasses handle
 * the reply.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Deletes the speaker's alarm with the given event id.
 */
public abstract class DeleteAlarmQueue extends ActionCallback {

    public DeleteAlarmQueue(Service service, String eventID) {
        super(new ActionInvocation(service.getAction("DeleteAlarmQueue")));
        getActionInvocation().setInput("InstanceID", 0);
        // The event ID is passed as a string exactly as given; nothing here checks it.
        getActionInvocation().setInput("EventID", eventID);
    }
}
