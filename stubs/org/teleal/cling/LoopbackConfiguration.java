// Part of the stand-in for the stock org.teleal.cling stack (UPnP library 1.x, not served): jUPnP's default
// configuration held to one network interface, named by the system property "upnp.interface" (default "lo"), and to
// its loopback addresses. SSDP multicast leaves through that interface only; datagrams from, and HTTP requests to,
// any address outside 127.0.0.0/8 are dropped.
package org.teleal.cling;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.DatagramProcessorImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;

public class LoopbackConfiguration extends DefaultUpnpServiceConfiguration {
    public static final String INTERFACE_PROPERTY = "upnp.interface";
    private final Integer remoteMaxAgeSeconds;

    /** remoteMaxAgeSeconds: how long a remote device stays registered; null keeps the max-age it announces. */
    public LoopbackConfiguration(Integer remoteMaxAgeSeconds) {
        super(NetworkAddressFactoryImpl.DEFAULT_TCP_HTTP_LISTEN_PORT,
                NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false); // also under Robolectric
        this.remoteMaxAgeSeconds = remoteMaxAgeSeconds;
    }

    public static String interfaceName() {
        return System.getProperty(INTERFACE_PROPERTY, "lo");
    }

    @Override
    public Integer getRemoteDeviceMaxAgeSeconds() {
        return remoteMaxAgeSeconds;
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                // jUPnP's default skips loopback interfaces; this admits only the named one.
                return iface.isUp() && iface.getName().equals(interfaceName());
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                // Only IPv4 loopback, which jUPnP's default refuses.
                return address instanceof Inet4Address && address.isLoopbackAddress();
            }
        };
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
        return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
            @Override
            public synchronized void init(InetAddress bindAddress, int bindPort, Router router,
                    DatagramProcessor datagramProcessor) throws InitializationException {
                // super.init opens the socket, so the interface can be set only afterwards.
                super.init(bindAddress, bindPort, router, datagramProcessor);
                try {
                    socket.setNetworkInterface(NetworkInterface.getByName(interfaceName())); // multicast out of lo
                } catch (SocketException e) {
                    throw new InitializationException("No multicast interface " + interfaceName(), e);
                }
            }
        };
    }

    @Override
    protected DatagramProcessor createDatagramProcessor() {
        return new LoopbackDatagramProcessor();
    }

    @Override
    public StreamClient createStreamClient() {
        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService())) {
            @Override
            public StreamResponseMessage sendRequest(StreamRequestMessage request) throws InterruptedException {
                // jUPnP reads a null response as no answer, so other hosts look unreachable.
                return isLoopback(request.getUri().getHost()) ? super.sendRequest(request) : null;
            }
        };
    }

    static boolean isLoopback(String host) { // a literal address only: no name lookup leaves the machine
        return host != null && (host.startsWith("127.") || host.equals("localhost"));
    }

    /** jUPnP's datagram parser that refuses datagrams from outside loopback, so nothing is ever answered there. */
    public static class LoopbackDatagramProcessor extends DatagramProcessorImpl {
        @Override
        public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
            // jUPnP's receive loop logs this exception and drops the datagram.
            if (datagram.getAddress() == null || !datagram.getAddress().isLoopbackAddress())
                throw new UnsupportedDataException("Not from loopback: " + datagram.getAddress());
            return super.read(receivedOnAddress, datagram);
        }
    }
}
