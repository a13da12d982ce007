// Stand-in for the stock org.teleal.cling.model.gena.CancelReason (UPnP library 1.x, not served): jUPnP's reasons.
package org.teleal.cling.model.gena;

public enum CancelReason {
    RENEWAL_FAILED, DEVICE_WAS_REMOVED, UNSUBSCRIBE_FAILED, EXPIRED
}
