// Stand-in for the stock org.teleal.cling.UpnpService (UPnP library 1.x, not served): the running stack, see
// UpnpServiceImpl.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public interface UpnpService {
    ControlPoint getControlPoint();

    Registry getRegistry();

    Router getRouter();

    void shutdown();
}
