// Stand-in for the stock org.teleal.cling.support.model.item.ImageItem (UPnP library 1.x, not served): a view of a
// jUPnP ImageItem.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.Res;

public class ImageItem extends Item {
    public ImageItem(org.jupnp.support.model.item.ImageItem jupnp) {
        super(jupnp);
    }

    public ImageItem(String id, String parentID, String title, String creator, Res... resource) {
        this(new org.jupnp.support.model.item.ImageItem(id, parentID, title, creator, Res.toJupnp(resource)));
    }
}
