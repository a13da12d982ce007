// Stand-in for the stock org.teleal.cling.transport.Router (UPnP library 1.x, not served): hands messages to the
// running jUPnP router, which handles them as if they had arrived on the network.
package org.teleal.cling.transport;

import org.teleal.cling.model.message.IncomingDatagramMessage;

public class Router {
    public final org.jupnp.transport.Router jupnp;

    public Router(org.jupnp.transport.Router jupnp) {
        this.jupnp = jupnp;
    }

    public void received(IncomingDatagramMessage message) {
        jupnp.received(message.jupnp);
    }
}
