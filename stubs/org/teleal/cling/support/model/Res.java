// Stand-in for the stock org.teleal.cling.support.model.Res (UPnP library 1.x, not served): holds a jUPnP Res.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

/**
 * toJupnp unwraps each Res in order; a null element throws NullPointerException.
 */
public class Res {
    public final org.jupnp.support.model.Res jupnp;

    public Res(org.jupnp.support.model.Res jupnp) {
        this.jupnp = jupnp;
    }

    public Res(MimeType mimeType, Long size, String value) {
        this(new org.jupnp.support.model.Res(mimeType.jupnp, size, value));
    }

    public static org.jupnp.support.model.Res[] toJupnp(Res... res) {
        org.jupnp.support.model.Res[] out = new org.jupnp.support.model.Res[res.length];
        for (int i = 0; i < res.length; i++) out[i] = res[i].jupnp;
        return out;
    }

    public String getValue() {
        return jupnp.getValue();
    }

    public void setDuration(String duration) {
        jupnp.setDuration(duration);
    }
}
