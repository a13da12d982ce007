// Stand-in for the stock org.teleal.cling.UpnpServiceImpl (UPnP library 1.x, not served): starts a jUPnP
// UpnpServiceImpl on the loopback configuration and exposes it through the teleal types. Usable outside Android:
// new UpnpServiceImpl(listener).getControlPoint().search().
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.transport.Router;

public class UpnpServiceImpl implements UpnpService {
    public final org.jupnp.UpnpService jupnp;
    private final Registry registry = new Registry(this);
    private final ControlPoint controlPoint;

    public UpnpServiceImpl(RegistryListener... listeners) {
        this(new LoopbackConfiguration(null), listeners);
    }

    public UpnpServiceImpl(org.jupnp.UpnpServiceConfiguration configuration, RegistryListener... listeners) {
        jupnp = new org.jupnp.UpnpServiceImpl(configuration) {
            @Override
            protected org.jupnp.registry.Registry createRegistry(org.jupnp.protocol.ProtocolFactory factory) {
                org.jupnp.registry.Registry r = super.createRegistry(factory);
                // the listeners join before the router starts, so they hear the answers to the first search
                for (RegistryListener l : listeners) r.addListener(UpnpServiceImpl.this.registry.adapter(l));
                return r;
            }
        };
        jupnp.startup();
        controlPoint = new ControlPoint(jupnp.getControlPoint());
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public Router getRouter() {
        // Each call wraps the router anew, unlike cling, which returns the same object.
        return new Router(jupnp.getRouter());
    }

    @Override
    public void shutdown() {
        jupnp.shutdown();
    }
}
