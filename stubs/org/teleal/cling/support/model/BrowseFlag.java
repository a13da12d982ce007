// Stand-in for the stock org.teleal.cling.support.model.BrowseFlag (UPnP library 1.x, not served); toString() is
// the ContentDirectory protocol value.
package org.teleal.cling.support.model;

public enum BrowseFlag {
    METADATA("BrowseMetadata"), DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString;

    BrowseFlag(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }
}
