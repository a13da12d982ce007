/*
 * Binds the inherited online search to a fixed source name so a caller gives the service, a search
 * name and a page; the two invocation constructors forward their arguments unchanged.
 */
package com.android.wiimu.model.cling_callback.playqueue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SearchQueueOnline;

public abstract class DoubanSearchQueueOnline extends SearchQueueOnline {

	public DoubanSearchQueueOnline(Service service,String name,int Page) {
		super(service, "Douban", name, Page);
	}

	public DoubanSearchQueueOnline(ActionInvocation invocation) {
		super(invocation);
	}
	
	public DoubanSearchQueueOnline(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }
	



}
