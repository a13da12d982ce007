// Stand-in for the stock org.teleal.cling.android.AndroidUpnpService (UPnP library 1.x, not served): what the
// binder of AndroidUpnpServiceImpl offers; the work is jUPnP's.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {
    ControlPoint getControlPoint();

    Registry getRegistry();
}
