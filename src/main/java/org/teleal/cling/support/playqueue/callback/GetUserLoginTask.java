/*
 * Builds the GetUserLogin action on the given service, filling all five inputs from the
 * constructor's parameters; subclasses handle the speaker's reply in success and errors in
 * failure.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Signs the speaker in to an online service: action GetUserLogin.
 */
public abstract class GetUserLoginTask extends ActionCallback {

    public GetUserLoginTask(Service service, String serviceID, String userName, String password,
            String reserved, String token) {
        // Each of the five strings is sent as given, reserved included; no input is checked or
        // defaulted here.
        super(new ActionInvocation(service.getAction("GetUserLogin")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("UserName", userName);
        getActionInvocation().setInput("Password", password);
        getActionInvocation().setInput("Reserved", reserved);
        getActionInvocation().setInput("Token", token);
    }
}
