/*
 * Binds the inherited online queue fetch to fixed request values so a caller gives only the
 * service; being abstract, each use needs a concrete subclass.
 */
package com.android.wiimu.model.cling_callback.playqueue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.GetQueueOnline;

public abstract class DouBanGetQueueOnline extends GetQueueOnline {


	public DouBanGetQueueOnline(Service service) {
		// The other arguments are constants: an empty string, "app_channels", 10 and "enable".
		super(service, "Douban", "", "app_channels", 10, "enable");
	}

	public DouBanGetQueueOnline(ActionInvocation invocation) {
		super(invocation);
	}
	
	public DouBanGetQueueOnline(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }



}
