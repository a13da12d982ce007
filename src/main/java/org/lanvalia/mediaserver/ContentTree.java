package org.lanvalia.mediaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

/**
 * The media server's objects by id, shared by MediaServer (which fills it), ContentDirectoryService
 * and HttpServer. The root container "0" is always there.
 */
public class ContentTree {
	public static final String ROOT_ID = "0";

	/**
	 * The map is concurrent because MediaServer fills it while browse and the HTTP connection
	 * threads read it.
	 */
	private static final Map<String, ContentNode> nodes = new ConcurrentHashMap<String, ContentNode>();

	/**
	 * nodes must be declared above this line: static initialisers run in order, and createRootNode
	 * puts into the map.
	 */
	private static final ContentNode rootNode = createRootNode();

	private static ContentNode createRootNode() {
		Container root = new Container(ROOT_ID, "-1", "GNaP MediaServer Root Directory", "GNaP MediaServer",
				new DIDLObject.Class("object.container"), Integer.valueOf(0));
		root.setRestricted(true);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		ContentNode node = new ContentNode(ROOT_ID, root);
		nodes.put(ROOT_ID, node);
		return node;
	}

	public static ContentNode getRootNode() {
		return rootNode;
	}

	/** Null for an unknown id. */
	public static ContentNode getNode(String id) {
		return id == null ? null : nodes.get(id);
	}

	public static void addNode(String id, ContentNode node) {
		// A repeated id replaces the earlier node, including the root "0".
		nodes.put(id, node);
	}
}
