// Stand-in for the stock org.teleal.cling.support.model.PersonWithRole (UPnP library 1.x, not served): holds jUPnP's.
package org.teleal.cling.support.model;

public class PersonWithRole {
    public final org.jupnp.support.model.PersonWithRole jupnp;

    public PersonWithRole(org.jupnp.support.model.PersonWithRole jupnp) {
        this.jupnp = jupnp;
    }

    public PersonWithRole(String name, String role) {
        this(new org.jupnp.support.model.PersonWithRole(name, role));
    }

    public String getName() {
        return jupnp.getName();
    }
}
