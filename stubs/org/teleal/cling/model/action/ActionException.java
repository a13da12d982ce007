// Stand-in for the stock org.teleal.cling.model.action.ActionException (UPnP library 1.x, not served): a jUPnP
// ActionException, so jUPnP reports it as the UPnP error of a local action that throws it.
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

public class ActionException extends org.jupnp.model.action.ActionException {
    public ActionException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ActionException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public ActionException(ErrorCode errorCode) {
        super(errorCode.jupnp);
    }

    public ActionException(ErrorCode errorCode, String message) {
        super(errorCode.jupnp, message);
    }
}
