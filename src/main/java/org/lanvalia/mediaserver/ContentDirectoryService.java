/*
 * Answers UPnP Browse requests from the shared ContentTree. A METADATA browse returns the node's
 * own object, and a children browse of an item gives an empty list. The page set by firstResult
 * and maxResults is cut from that list, written as DIDL-Lite XML and returned with the page size
 * and the full count.
 */
package org.lanvalia.mediaserver;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * The media server's ContentDirectory: Browse answers from ContentTree. The stand-in binder
 * (AnnotationLocalServiceBinder) reads jUPnP's UPnP annotations, so this is a jUPnP service class.
 * Children come in tree order, containers first; sort criteria are not applied.
 */
public class ContentDirectoryService extends AbstractContentDirectoryService {

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
			long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
		// Unknown or null ids become the UPnP NO_SUCH_OBJECT error.
		ContentNode node = ContentTree.getNode(objectID);
		if (node == null)
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, objectID);
		List<DIDLObject> objects = new ArrayList<DIDLObject>();
		if (browseFlag == BrowseFlag.METADATA) {
			objects.add(node.isItem() ? node.getItem().jupnp : node.getContainer().jupnp);
		} else if (!node.isItem()) {
			Container container = (Container) node.getContainer().jupnp;
			objects.addAll(container.getContainers());
			objects.addAll(container.getItems());
		}
		// Clamping keeps subList in range: with 5 children, firstResult 8 gives from 5 and an
		// empty page, and firstResult 2 with maxResults 10 gives to 5; maxResults 0 means all.
		int from = (int) Math.min(firstResult, objects.size());
		int to = maxResults > 0 ? (int) Math.min(objects.size(), from + maxResults) : objects.size();
		DIDLContent didl = new DIDLContent();
		for (DIDLObject o : objects.subList(from, to)) {
			if (o instanceof Container)
				didl.addContainer((Container) o);
			else
				didl.addItem((Item) o);
		}
		try {
			// The second count is what this page holds and the third the full list size, so a
			// client can ask for the next page.
			return new BrowseResult(new DIDLParser().generate(didl), to - from, objects.size());
		} catch (Exception e) {
			// Any XML generation failure is reported as CANNOT_PROCESS with the exception text.
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}
	}
}
