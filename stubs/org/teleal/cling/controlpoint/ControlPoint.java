// Stand-in for the stock org.teleal.cling.controlpoint.ControlPoint (UPnP library 1.x, not served): searches and
// runs callbacks on jUPnP's control point and its executors. searchX and execute(ActionCallbackNotResponse) are the
// vendor's additions.
package org.teleal.cling.controlpoint;

import java.util.List;
import java.util.concurrent.Future;

import org.jupnp.model.message.header.UpnpHeader;

public class ControlPoint {
    public final org.jupnp.controlpoint.ControlPoint jupnp;

    public ControlPoint(org.jupnp.controlpoint.ControlPoint jupnp) {
        this.jupnp = jupnp;
    }

    public void search() {
        jupnp.search();
    }

    /** One M-SEARCH per search target (ST value, e.g. "urn:schemas-upnp-org:device:MediaRenderer:1"). */
    public void searchX(List<String> targets) {
        for (String target : targets) {
            UpnpHeader<?> st = UpnpHeader.newInstance(UpnpHeader.Type.ST, target);
            // jUPnP gives no header for an ST value it cannot parse, so that target is skipped
            // silently.
            if (st != null) jupnp.search(st);
        }
    }

    public Future<?> execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return jupnp.getConfiguration().getSyncProtocolExecutorService().submit(callback);
    }

    public void execute(SubscriptionCallback callback) {
        callback.setControlPoint(this);
        jupnp.getConfiguration().getSyncProtocolExecutorService().execute(callback);
    }

    public void execute(ActionCallbackNotResponse callback) {
        callback.setControlPoint(this);
        jupnp.getConfiguration().getAsyncProtocolExecutor().execute(callback);
    }
}
