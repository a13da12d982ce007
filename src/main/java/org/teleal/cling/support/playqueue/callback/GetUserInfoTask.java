package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads the speaker's state for an online service account (e.g. its Alexa sign-in): action GetUserInfo.
 */
public abstract class GetUserInfoTask extends ActionCallback {

    public GetUserInfoTask(Service service, String token) {
        super(new ActionInvocation(service.getAction("GetUserInfo")));
        // token is the only input. The subclass reads the reply in success.
        getActionInvocation().setInput("Token", token);
    }
}
