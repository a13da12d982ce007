/*
 * Holds one entry of a UPnP browse list for display in an Android list. An entry is either a bare
 * id/title pair in the public DlnaID and DlnaTitle fields, or a Cling DIDL container or item
 * together with the Service it came from. The container flag set by the constructor decides which
 * of getContainer and getItem casts the wrapped object, and toString supplies the label the list
 * shows.
 */
package org.lanvalia.mediaserver;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Wrapper that strips non-essential data from the ContentNode object
 * such that we can properly use Android's ArrayAdapter to display the data.
 *
 */
public class ContentItem {
    private Service service;
    private DIDLObject content;
    private String id;
    /**
     * Set only by the DIDL constructors: true for containers, false for items. It stays null after
     * the id/title constructor.
     */
    private Boolean isContainer;
    private Device device;
    public String DlnaID;
    public String DlnaTitle;
    private Boolean isParentItem = false;
    public boolean IsParentItem(){
    	return isParentItem;
    }
    
    /**
     * Fills only DlnaID and DlnaTitle; service, content, id and isContainer remain null.
     */
    public ContentItem(String id, String title){
    	DlnaID=id;
    	DlnaTitle=title;
    }
    
    public ContentItem(Container content, Service service, Boolean isParent) {
    	
        this.service=service;
        this.content = content;
        this.id = content.getId();
        this.isContainer=true;
        this.isParentItem=isParent;

    }
    
    public ContentItem(Item content,Service service){
    	this.service=service;
        this.content = content;
        this.id = content.getId();
        this.isContainer=false;//The only item that is not a container would be a media file
    }

    /**
     * Two wrappers are equal when their DIDL ids match, whatever their service or parent flag.
     */
    public boolean equals(Object o) {
        if (this == o) {
        	return true;
        }
        else if (o == null || getClass() != o.getClass()) {
            return false;
        } 
        else {
            ContentItem c = (ContentItem)o;
            if (!id.equals(c.id))
                return false;
        }
        
        return true;
    }

    public Container getContainer() {
    	if(isContainer)
    		return (Container)content;
    	else
    		return null;
    }

    public Item getItem() {
    	if(isContainer)
    		return null;
    	else
    		return (Item)content;
        
    }

    public Service getService() {
        return service;
    }

    public int hashCode() {
        return content.hashCode();
    }
    
    
    public Boolean isContainer(){
    	return isContainer;
    }

    /**
     * A parent entry shows the fixed label "Super Level". A container shows its title after one
     * leading space, e.g. title Music gives " Music". An item shows its title unchanged.
     */
    public String toString() {
    	if(isParentItem)
    		return "Super Level";
    	else{
    		if(isContainer)
    		   return " " + content.getTitle();
    		else
    			return content.getTitle();
    	}
    }
}
