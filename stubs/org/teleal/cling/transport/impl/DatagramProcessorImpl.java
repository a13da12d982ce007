// Stand-in for the stock org.teleal.cling.transport.impl.DatagramProcessorImpl (UPnP library 1.x, not served):
// jUPnP's parser, refusing datagrams from outside loopback as the running stack does. A response without the
// (empty) EXT header gets one: the vendor hands such search responses to the router to bring a device back, and
// jUPnP ignores a search response without it.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.EXTHeader;
import org.jupnp.model.message.header.UpnpHeader;
import org.teleal.cling.LoopbackConfiguration;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class DatagramProcessorImpl implements DatagramProcessor {
    private final org.jupnp.transport.spi.DatagramProcessor jupnp =
            new LoopbackConfiguration.LoopbackDatagramProcessor();

    @Override
    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        org.jupnp.model.message.IncomingDatagramMessage<?> m = jupnp.read(receivedOnAddress, datagram);
        if (m.getOperation() instanceof UpnpResponse && !m.getHeaders().containsKey(UpnpHeader.Type.EXT))
            m.getHeaders().add(UpnpHeader.Type.EXT, new EXTHeader());
        return new IncomingDatagramMessage(m);
    }
}
