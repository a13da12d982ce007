// Stand-in for the stock org.teleal.cling.model.ModelUtil (UPnP library 1.x, not served): jUPnP's ModelUtil does it.
package org.teleal.cling.model;

public class ModelUtil {
    /** "H+:MM:SS[.F]" to seconds; throws IllegalArgumentException on anything else, "" included. */
    public static long fromTimeString(String s) {
        return org.jupnp.model.ModelUtil.fromTimeString(s);
    }
}
