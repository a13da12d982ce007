package org.teleal.cling.support.error.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

/**
 * ContentDirectory Browse. The DIDL-Lite Result is parsed and handed to onDidlReceived; updateStatus
 * hears LOADING when the browse starts, then OK, or NO_CONTENT for an empty result. A Result that
 * does not parse ends in failure with no response. A null maxResults asks for up to 999 entries.
 */
public abstract class BrowseCallback extends ActionCallback {

    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    public BrowseCallback(Service service, String objectID, BrowseFlag flag, String filter, long firstResult,
            Long maxResults, SortCriterion... orderBy) {
        super(new ActionInvocation(service.getAction("Browse")));
        StringBuilder sort = new StringBuilder();
        // Criteria are joined by commas with none in front: two criteria give "c1,c2", and none
        // give an empty string.
        for (SortCriterion c : orderBy) sort.append(sort.length() == 0 ? "" : ",").append(c);
        getActionInvocation().setInput("ObjectID", objectID);
        getActionInvocation().setInput("BrowseFlag", flag);
        getActionInvocation().setInput("Filter", filter);
        getActionInvocation().setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
        getActionInvocation().setInput("RequestedCount",
                new UnsignedIntegerFourBytes(maxResults == null ? 999 : maxResults));
        getActionInvocation().setInput("SortCriteria", sort);
    }

    @Override
    public void run() {
        // LOADING is sent before the request, on the thread that runs this callback.
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        DIDLContent didl;
        try {
            // A missing Result output also throws here, so it ends in failure too.
            didl = new DIDLParser().parse(invocation.getOutputMap().get("Result").toString());
        } catch (Exception e) {
            // On this path updateStatus is never called again, so the last status heard stays
            // LOADING. failure gets a null response.
            failure(invocation, null, "Can't parse DIDL XML response: " + e);
            return;
        }
        onDidlReceived(invocation, didl);
        // This comes after onDidlReceived, so the content is delivered before OK or NO_CONTENT.
        updateStatus(didl.getItems().isEmpty() && didl.getContainers().isEmpty() ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void onDidlReceived(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
