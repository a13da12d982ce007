/*
 * Builds a GetAlarmQueue action for instance 0; subclasses read the alarms from the reply in
 * success.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads the speaker's alarms; the argument is reserved by the speaker.
 */
public abstract class GetAlarmQueue extends ActionCallback {

    public GetAlarmQueue(Service service, String reserved) {
        super(new ActionInvocation(service.getAction("GetAlarmQueue")));
        getActionInvocation().setInput("InstanceID", 0);
        // Whatever string the caller passes, the Reserved input is set to it unchanged.
        getActionInvocation().setInput("Reserved", reserved);
    }
}
