package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Reads the speaker's Spotify list, kept as the play queue "SpotifyList": output QueueContext.
 */
public abstract class BrowseSpotifyList extends ActionCallback {

    public BrowseSpotifyList(Service service) {
        // Uses the same BrowseQueue action as BrowseQueue. Here the subclass reads QueueContext
        // itself in success.
        super(new ActionInvocation(service.getAction("BrowseQueue")));
        getActionInvocation().setInput("QueueName", "SpotifyList");
    }
}
