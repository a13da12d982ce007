// Stand-in for the stock org.teleal.cling.model.types.UDN (UPnP library 1.x, not served): holds a jUPnP UDN;
// toString() gives "uuid:...".
package org.teleal.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UDN {
    public final org.jupnp.model.types.UDN jupnp;

    public UDN(org.jupnp.model.types.UDN jupnp) {
        this.jupnp = jupnp;
    }

    /** Stable for the salt; jUPnP's own version reads a hardware address and refuses to run on Android. */
    public static UDN uniqueSystemIdentifier(String salt) {
        return new UDN(new org.jupnp.model.types.UDN(UUID.nameUUIDFromBytes(salt.getBytes(StandardCharsets.UTF_8))));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && jupnp.equals(((UDN) o).jupnp);
    }

    @Override
    public int hashCode() {
        return jupnp.hashCode();
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
