// Stand-in for the stock org.teleal.cling.model.message.UpnpResponse (UPnP library 1.x, not served): holds jUPnP's
// response status.
package org.teleal.cling.model.message;

public class UpnpResponse {
    public final org.jupnp.model.message.UpnpResponse jupnp;

    public UpnpResponse(org.jupnp.model.message.UpnpResponse jupnp) {
        this.jupnp = jupnp;
    }

    public static UpnpResponse wrap(org.jupnp.model.message.UpnpResponse r) {
        return r == null ? null : new UpnpResponse(r);
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
