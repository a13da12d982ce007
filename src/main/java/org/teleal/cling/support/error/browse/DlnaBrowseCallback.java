/*
 * Browses the direct children of a given object ID on a UPnP service, asking for up to 999 entries
 * sorted ascending by dc:title. When the DIDL response arrives, it wraps each item (containers are
 * ignored) in a ContentItem and logs its title and first resource value. It then shows a toast
 * with the item count on the activity's UI thread. Status updates and failures are ignored.
 */
package org.teleal.cling.support.error.browse;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.ContentItem;

public class DlnaBrowseCallback extends org.teleal.cling.support.error.callback.BrowseCallback
{
    Service service;
    Activity activity;
    public DlnaBrowseCallback(Service service, String rootId, BrowseFlag browseFlag,  Activity activity) {
        // Always requests DIRECT_CHILDREN with filter "*", starting at index 0 with a limit of 999
        // results.
        super(service, rootId, BrowseFlag.DIRECT_CHILDREN,"*",0L, 999L,new SortCriterion(true, "dc:title"));
        this.service = service;
        this.activity = activity;
    }

    @Override
    public void onDidlReceived(ActionInvocation actionInvocation,DIDLContent didl)
    {
        org.log.LogUtils.info("dlnasearch","DlnaBrowseAction: received");
        List<Item> items = didl.getItems();

        List<ContentItem> contentItems = new ArrayList<ContentItem>();
        for(Item item:items)
        {
            contentItems.add(new ContentItem(item, service));
            // The first resource is checked for null, so items without resources log "null"
            // instead of throwing.
            org.log.LogUtils.info("dlnasearch", "Item:"+item.getTitle()+" , "+(item.getFirstResource() == null ? null : item.getFirstResource().getValue()));
        }
                org.log.LogUtils.info("dlnasearch","DlnaBrowseAction:"+contentItems.size());

        // Toast must be shown on the UI thread, and this callback runs outside it, so the work is
        // posted through runOnUiThread. The items list is captured by the Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,"DLNA received :"+items.size(),Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void updateStatus(Status status) {

    }

    @Override
    public void failure(ActionInvocation actionInvocation,UpnpResponse upnpResponse, String defaultMsg) {

    }
}
