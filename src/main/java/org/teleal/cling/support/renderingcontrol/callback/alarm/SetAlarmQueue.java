package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Sets an alarm on the speaker, described by the given alarm string.
 */
public abstract class SetAlarmQueue extends ActionCallback {

    public SetAlarmQueue(Service service, String eventDate) {
        super(new ActionInvocation(service.getAction("SetAlarmQueue")));
        getActionInvocation().setInput("InstanceID", 0);
        // eventDate carries the whole alarm description, not only a date, and is sent unchanged.
        getActionInvocation().setInput("EventDate", eventDate);
    }
}
