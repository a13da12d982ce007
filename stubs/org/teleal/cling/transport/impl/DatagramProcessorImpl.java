// Stand-in for the stock org.teleal.cling.transport.impl.DatagramProcessorImpl (UPnP library 1.x, not served):
// jUPnP's parser, refusing datagrams from outside loopback as the running stack does.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.LoopbackConfiguration;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class DatagramProcessorImpl implements DatagramProcessor {
    private final org.jupnp.transport.spi.DatagramProcessor jupnp = new LoopbackConfiguration.LoopbackDatagramProcessor();

    @Override
    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        return new IncomingDatagramMessage(jupnp.read(receivedOnAddress, datagram));
    }
}
