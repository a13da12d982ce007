package org.lanvalia.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One object of the ContentTree: a container, or an item with the path of its file on the phone.
 */
public class ContentNode {
	/**
	 * Exactly one of container and item is set, chosen by the public constructors; isItem relies
	 * on this.
	 */
	private final String id;
	private final Container container;
	private final Item item;
	private final String fullPath;

	public ContentNode(String id, Container container) {
		this(id, container, null, null);
	}

	public ContentNode(String id, Item item, String fullPath) {
		this(id, null, item, fullPath);
	}

	private ContentNode(String id, Container container, Item item, String fullPath) {
		this.id = id;
		this.container = container;
		this.item = item;
		this.fullPath = fullPath;
	}

	public String getId() {
		return id;
	}

	/** Null for an item. */
	public Container getContainer() {
		return container;
	}

	/** Null for a container. */
	public Item getItem() {
		return item;
	}

	/**
	 * This is null for a container.
	 */
	public String getFullPath() {
		return fullPath;
	}

	public boolean isItem() {
		return item != null;
	}
}
