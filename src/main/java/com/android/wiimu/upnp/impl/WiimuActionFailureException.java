package com.android.wiimu.upnp.impl;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * This is a checked exception, so callers must catch or declare it.
 */
public class WiimuActionFailureException extends Exception {

	public WiimuActionFailureException() {
	}
	
	/** 
	 * @param msg exception message
	 */
	public WiimuActionFailureException(String msg) {
		super(msg);
	}

    /** 
     * @param msg exception message
     * @param cause underlying cause
     */
    public WiimuActionFailureException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /** 
     * @param cause underlying cause
     */
    public WiimuActionFailureException(Throwable cause) {
        super(cause);
    }
    
    /**
     * @param msg exception message
     */
    public static WiimuActionFailureException makeActionException(String msg) {
    	return new WiimuActionFailureException(msg);
    }

    /**
     * @param msg exception message
     */
    public static WiimuActionFailureException makeActionException(ActionInvocation invocation, UpnpResponse response, String msg) {
    	return new WiimuActionFailureException(makeExcetionMsg(invocation, response, msg));
    }
    
    /**
     * Builds the message from the invocation's failure and the response, if any.
     *
     * @param msg exception message
     */
    private static String makeExcetionMsg(ActionInvocation invocation, UpnpResponse response, String msg) {
    	String ret = null;
    	// The invocation must not be null. When it has no failure, the response is never read, so
    	// it may be null in that case.
    	if (invocation.getFailure() == null) {
    		ret = "Have occurred WiimuActionFailureException : " + msg;
    	} else if (response == null) {
    		ret = "";
    	} else {
    		// Joins the response, msg and failure with semicolons in that order, e.g.
    		// "<response>;timeout;<failure>".
    		ret = response.toString() + ";" + msg + ";" + invocation.getFailure();
    	}
    	
    	return ret;
    }
    
    /**
     * @param actionName name of the unimplemented action
     * @param serviceName name of the service
     */
    public static WiimuActionFailureException makeNoActionException(String actionName, String serviceName) {
    	// For "Play" and "AVTransport" this reads "Play with AVTransport,  is not implemented",
    	// with the double space kept.
    	return makeActionException(actionName + " with " + serviceName + ",  is not implemented");
    }
}
