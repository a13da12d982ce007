// Stand-in for the stock org.teleal.cling.model.meta.ModelDetails (UPnP library 1.x, not served): holds jUPnP
// ModelDetails.
package org.teleal.cling.model.meta;

public class ModelDetails {
    public final org.jupnp.model.meta.ModelDetails jupnp;

    ModelDetails(org.jupnp.model.meta.ModelDetails jupnp) {
        this.jupnp = jupnp;
    }

    public ModelDetails(String modelName, String modelDescription, String modelNumber) {
        this(new org.jupnp.model.meta.ModelDetails(modelName, modelDescription, modelNumber));
    }

    public String getModelName() {
        return jupnp.getModelName();
    }
}
