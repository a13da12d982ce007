// Stand-in for the stock org.teleal.cling.model.types.UnsignedIntegerFourBytes (UPnP library 1.x, not served):
// holds jUPnP's (which refuses values outside 0..2^32-1).
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {
    public final org.jupnp.model.types.UnsignedIntegerFourBytes jupnp;

    public UnsignedIntegerFourBytes(long value) {
        jupnp = new org.jupnp.model.types.UnsignedIntegerFourBytes(value);
    }

    @Override
    public String toString() {
        return jupnp.toString();
    }
}
