package com.android.wiimu.upnp;

import java.util.Map;

/**
 * Result of one UPnP action: success gets the invocation's output map (argument name to
 * ActionArgumentValue), failure the reason.
 */
public interface IWiimuActionCallback {

	public void success(Map values);

	public void failure(Exception e);
}
