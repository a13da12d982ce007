// Stand-in for the stock org.teleal.cling.support.model.item.Item (UPnP library 1.x, not served): a view of a jUPnP
// Item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
    public Item(org.jupnp.support.model.item.Item jupnp) {
        super(jupnp);
    }
}
