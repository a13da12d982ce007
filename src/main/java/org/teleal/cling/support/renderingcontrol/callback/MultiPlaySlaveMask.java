/*
 * Builds a MultiPlaySlaveMask action for instance 0 with the mask value set; subclasses handle the
 * reply.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Masks (1) or unmasks (0) the speaker as a multiroom slave.
 */
public abstract class MultiPlaySlaveMask extends ActionCallback {

    public MultiPlaySlaveMask(Service service, int slaveMask) {
        super(new ActionInvocation(service.getAction("MultiPlaySlaveMask")));
        // Like GetChannel and SetChannel, this action addresses InstanceID 0.
        getActionInvocation().setInput("InstanceID", 0);
        getActionInvocation().setInput("SlaveMask", slaveMask);
    }
}
