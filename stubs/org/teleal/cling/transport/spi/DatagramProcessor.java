// Stand-in for the stock org.teleal.cling.transport.spi.DatagramProcessor (UPnP library 1.x, not served).
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;

public interface DatagramProcessor {
    /** Parses an SSDP datagram; throws jUPnP's (unchecked) UnsupportedDataException when it cannot. */
    IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram);
}
