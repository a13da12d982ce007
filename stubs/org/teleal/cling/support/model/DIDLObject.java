// Stand-in for the stock org.teleal.cling.support.model.DIDLObject (UPnP library 1.x, not served): a view of a
// jUPnP DIDL-Lite object; wrap() picks the view class that matches the jUPnP class.
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * wrap checks for Container, then MusicTrack, then ImageItem, and treats any other object, null
 * included, as a plain Item. getResources and getProperties copy into new lists on each call, so
 * editing those lists leaves the object unchanged. setWriteStatus maps by constant name, so both
 * enums need matching names.
 */
public abstract class DIDLObject {
    public final org.jupnp.support.model.DIDLObject jupnp;

    protected DIDLObject(org.jupnp.support.model.DIDLObject jupnp) {
        this.jupnp = jupnp;
    }

    public static DIDLObject wrap(org.jupnp.support.model.DIDLObject o) {
        if (o instanceof org.jupnp.support.model.container.Container)
            return new Container((org.jupnp.support.model.container.Container) o);
        if (o instanceof org.jupnp.support.model.item.MusicTrack)
            return new MusicTrack((org.jupnp.support.model.item.MusicTrack) o);
        if (o instanceof org.jupnp.support.model.item.ImageItem)
            return new ImageItem((org.jupnp.support.model.item.ImageItem) o);
        return new Item((org.jupnp.support.model.item.Item) o);
    }

    public String getId() {
        return jupnp.getId();
    }

    public String getTitle() {
        return jupnp.getTitle();
    }

    public String getCreator() {
        return jupnp.getCreator();
    }

    public List<Res> getResources() {
        List<Res> out = new ArrayList<>();
        for (org.jupnp.support.model.Res r : jupnp.getResources()) out.add(new Res(r));
        return out;
    }

    public Res getFirstResource() {
        org.jupnp.support.model.Res r = jupnp.getFirstResource();
        return r == null ? null : new Res(r);
    }

    public List<Property> getProperties() {
        List<Property> out = new ArrayList<>();
        for (Object p : jupnp.getProperties())
            out.add(new Property((org.jupnp.support.model.DIDLObject.Property<?>) p));
        return out;
    }

    public void replaceFirstProperty(Property property) {
        jupnp.replaceFirstProperty(property.jupnp);
    }

    public void setRestricted(boolean restricted) {
        jupnp.setRestricted(restricted);
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        jupnp.setWriteStatus(org.jupnp.support.model.WriteStatus.valueOf(writeStatus.name()));
    }

    public static class Class {
        public final org.jupnp.support.model.DIDLObject.Class jupnp;

        public Class(String value) {
            jupnp = new org.jupnp.support.model.DIDLObject.Class(value);
        }
    }

    public static class Property {
        public final org.jupnp.support.model.DIDLObject.Property<?> jupnp;

        public Property(org.jupnp.support.model.DIDLObject.Property<?> jupnp) {
            this.jupnp = jupnp;
        }

        public String getDescriptorName() {
            return jupnp.getDescriptorName();
        }

        public Object getValue() {
            return jupnp.getValue();
        }

        public static class UPNP {
            public static class ALBUM_ART_URI extends Property {
                public ALBUM_ART_URI(URI value) {
                    super(new org.jupnp.support.model.DIDLObject.Property.UPNP.ALBUM_ART_URI(value));
                }
            }
        }
    }
}
