/*
 * Builds a GetUserFavorites action whose three string inputs are sent unchanged; subclasses read
 * the reply in success.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Lists the favourites of a signed-in online service account: action GetUserFavorites.
 */
public abstract class GetUserFavoritesTask extends ActionCallback {

    public GetUserFavoritesTask(Service service, String serviceID, String category, String token) {
        super(new ActionInvocation(service.getAction("GetUserFavorites")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("Category", category);
        // Nothing here checks the token, so an unusable one shows up only in the speaker's reply
        // or a failure call.
        getActionInvocation().setInput("Token", token);
    }
}
