// Stand-in for the stock org.teleal.cling.model.types.ErrorCode (UPnP library 1.x, not served): the standard UPnP
// action error codes, as jUPnP defines them.
package org.teleal.cling.model.types;

/**
 * The library's other error codes are absent here.
 */
public enum ErrorCode {
    INVALID_ACTION(org.jupnp.model.types.ErrorCode.INVALID_ACTION),
    INVALID_ARGS(org.jupnp.model.types.ErrorCode.INVALID_ARGS),
    ACTION_FAILED(org.jupnp.model.types.ErrorCode.ACTION_FAILED),
    ARGUMENT_VALUE_INVALID(org.jupnp.model.types.ErrorCode.ARGUMENT_VALUE_INVALID);

    public final org.jupnp.model.types.ErrorCode jupnp;

    ErrorCode(org.jupnp.model.types.ErrorCode jupnp) {
        this.jupnp = jupnp;
    }

    public int getCode() {
        return jupnp.getCode();
    }

    public String getDescription() {
        return jupnp.getDescription();
    }
}
