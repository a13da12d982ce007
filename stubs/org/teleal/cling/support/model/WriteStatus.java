// Stand-in for the stock org.teleal.cling.support.model.WriteStatus (UPnP library 1.x, not served): jUPnP's values.
package org.teleal.cling.support.model;

public enum WriteStatus {
    WRITABLE, NOT_WRITABLE, PROTECTED, UNKNOWN, MIXED
}
