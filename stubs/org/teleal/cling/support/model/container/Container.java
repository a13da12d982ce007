// Stand-in for the stock org.teleal.cling.support.model.container.Container (UPnP library 1.x, not served): a view
// of a jUPnP Container.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {
    public Container(org.jupnp.support.model.container.Container jupnp) {
        super(jupnp);
    }

    public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz,
            Integer childCount) {
        this(new org.jupnp.support.model.container.Container(id, parentID, title, creator, clazz.jupnp, childCount));
    }

    private org.jupnp.support.model.container.Container c() {
        return (org.jupnp.support.model.container.Container) jupnp;
    }

    public Integer getChildCount() {
        return c().getChildCount();
    }

    public void setChildCount(Integer childCount) {
        c().setChildCount(childCount);
    }

    public void addItem(Item item) {
        c().addItem((org.jupnp.support.model.item.Item) item.jupnp);
    }

    public void addContainer(Container container) {
        c().addContainer(container.c());
    }
}
