package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Signs the speaker out of an online service account: action GetUserLogout.
 */
public abstract class GetUserLogoutTask extends ActionCallback {

    public GetUserLogoutTask(Service service, String token) {
        // Only the token is sent. No service ID goes with it.
        super(new ActionInvocation(service.getAction("GetUserLogout")));
        getActionInvocation().setInput("Token", token);
    }
}
