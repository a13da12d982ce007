// Stand-in for the stock org.teleal.cling.model.message.IncomingDatagramMessage (UPnP library 1.x, not served):
// holds a datagram parsed by jUPnP.
package org.teleal.cling.model.message;

public class IncomingDatagramMessage {
    public final org.jupnp.model.message.IncomingDatagramMessage<?> jupnp;

    public IncomingDatagramMessage(org.jupnp.model.message.IncomingDatagramMessage<?> jupnp) {
        this.jupnp = jupnp;
    }
}
