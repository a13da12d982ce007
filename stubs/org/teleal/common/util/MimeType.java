// Stand-in for the stock org.teleal.common.util.MimeType (UPnP library 1.x, not served): holds a jUPnP MimeType.
package org.teleal.common.util;

public class MimeType {
    public final org.jupnp.util.MimeType jupnp;

    public MimeType(String type, String subtype) {
        jupnp = new org.jupnp.util.MimeType(type, subtype);
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
