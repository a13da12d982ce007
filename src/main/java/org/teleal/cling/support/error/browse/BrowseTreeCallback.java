/*
 * Browses the direct children of a container, sorted ascending by dc:title, and turns the returned
 * DIDL content into ContentItem nodes. Containers come before items in the list. The list goes to
 * the abstract handleNodes, so subclasses decide what to do with it. Status updates and failures
 * are ignored here.
 */
package org.teleal.cling.support.error.browse;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.ContentItem;

abstract public class BrowseTreeCallback extends org.teleal.cling.support.error.callback.BrowseCallback
{
    private static Logger logger = Logger.getLogger(BrowseTree.class.getName());

    public BrowseTreeCallback(Service service, int startIndex, int requestCount,Container parentContainer)
    {
        // Requests a page of direct children with filter "*", starting at startIndex and returning
        // at most requestCount entries; the int is widened to long for the superclass.
        super(service, parentContainer.getId(), BrowseFlag.DIRECT_CHILDREN, "*", startIndex,(long) requestCount, new SortCriterion(true, "dc:title"));
        // The service is kept so each ContentItem built from the result can reference the service
        // that produced it.
        this.service = service;
    }

    private Service service;
    public BrowseTreeCallback(Service service,Container parentContainer)
    {
        // Starts at index 0 and passes null in place of a request count.
        super(service, parentContainer.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0L,null, new SortCriterion(true, "dc:title"));
        this.service = service;
    }



    /**
     * Called exactly once per received DIDL response, with containers first and then items.
     */
    abstract public void handleNodes(ArrayList<ContentItem> contentItems);

    @Override
    public void onDidlReceived(ActionInvocation actionInvocation,DIDLContent didl)
    {
        org.log.LogUtils.fine("LoggerFineLog", "Received browse action DIDL descriptor, creating tree nodes");

        // containers come first, followed by the items
        ArrayList<ContentItem> nodes = new ArrayList<ContentItem>();
        try {
            for (Container childContainer : didl.getContainers()) {
                org.log.LogUtils.fine("LoggerFineLog", "add child container "+childContainer.getTitle());
                nodes.add(new ContentItem(childContainer, service,false));
            }

            org.log.LogUtils.debug("didl","DIDLContent扫描器: "+didl.getContainers().size()+","+didl.getItems().size());

            // Items are collected separately and appended only after all containers, so the
            // container-first order holds.
            ArrayList<ContentItem> itemNodes = new ArrayList<ContentItem>();
            for (Item childItem : didl.getItems()) {
                org.log.LogUtils.fine("LoggerFineLog", "add child item"+childItem.getTitle());
                itemNodes.add(new ContentItem(childItem, service));
            }
            nodes.addAll(itemNodes);
        }catch (Exception e){e.printStackTrace();}

        handleNodes(nodes);
    }

    @Override
    public void updateStatus(Status status) {

    }

    @Override
    public void failure(ActionInvocation actionInvocation,UpnpResponse upnpResponse, String defaultMsg) {

    }
}
