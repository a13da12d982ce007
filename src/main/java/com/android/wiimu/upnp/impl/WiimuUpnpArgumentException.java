/*
 * Unchecked argument error that WiimuUpnpActionCaller throws when the UPnP service or the callback
 * it is given is null.
 */
package com.android.wiimu.upnp.impl;

public class WiimuUpnpArgumentException extends IllegalArgumentException{

	public WiimuUpnpArgumentException() {
	}

	public WiimuUpnpArgumentException(String detailMessage) {
		super(detailMessage);
	}

	public WiimuUpnpArgumentException(Throwable throwable) {
		super(throwable);
	}
	
	public WiimuUpnpArgumentException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
