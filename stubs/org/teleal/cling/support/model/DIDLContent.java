// Stand-in for the stock org.teleal.cling.support.model.DIDLContent (UPnP library 1.x, not served): holds jUPnP's.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * getItems and getContainers build new lists on each call, so adding to them leaves the content
 * unchanged.
 */
public class DIDLContent {
    public final org.jupnp.support.model.DIDLContent jupnp;

    public DIDLContent() {
        this(new org.jupnp.support.model.DIDLContent());
    }

    public DIDLContent(org.jupnp.support.model.DIDLContent jupnp) {
        this.jupnp = jupnp;
    }

    public void addItem(Item item) {
        jupnp.addItem((org.jupnp.support.model.item.Item) item.jupnp);
    }

    public List<Item> getItems() {
        List<Item> out = new ArrayList<>();
        for (org.jupnp.support.model.item.Item i : jupnp.getItems()) out.add((Item) DIDLObject.wrap(i));
        return out;
    }

    public List<Container> getContainers() {
        List<Container> out = new ArrayList<>();
        for (org.jupnp.support.model.container.Container c : jupnp.getContainers()) out.add(new Container(c));
        return out;
    }
}
