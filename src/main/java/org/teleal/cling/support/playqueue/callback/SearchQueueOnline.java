/*
 * Prepares the SearchQueueOnline action: the public constructor sets service ID, keyword and page,
 * while the protected ones take an invocation built by a subclass. Subclasses read the results in
 * success.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * Searches an online music source through the speaker, one page at a time.
 */
public abstract class SearchQueueOnline extends ActionCallback {

    protected SearchQueueOnline(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    protected SearchQueueOnline(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    public SearchQueueOnline(Service service, String serviceID, String keyword, int page) {
        super(new ActionInvocation(service.getAction("SearchQueueOnline")));
        getActionInvocation().setInput("ServiceID", serviceID);
        getActionInvocation().setInput("Keyword", keyword);
        // One instance asks for one page; the next page needs another callback built with page +
        // 1.
        getActionInvocation().setInput("Page", page);
    }
}
