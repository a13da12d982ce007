package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;

/**
 * Reads the queue of the USB disk in the speaker, "USBDiskQueue".
 */
public abstract class BrowseQueueUSBDisk extends BrowseQueue {

    public BrowseQueueUSBDisk(Service service) {
        // The queue name is fixed. A subclass implements only received.
        super(service, "USBDiskQueue");
    }
}
