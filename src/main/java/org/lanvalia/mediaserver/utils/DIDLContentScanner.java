package org.lanvalia.mediaserver.utils;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

/**
 * Reads DIDL-Lite properties of browsed items.
 */
public class DIDLContentScanner {

	/** The item's upnp:albumArtURI, or "" when it has none. */
	public static String getAlbumArtURI(Item item) {
		// item must not be null. The first albumArtURI with a value wins.
		for (DIDLObject.Property property : item.getProperties()) {
			// An albumArtURI with a null value is skipped and the search goes on.
			if ("albumArtURI".equals(property.getDescriptorName()) && property.getValue() != null)
				return property.getValue().toString();
		}
		return "";
	}
}
