/*
 * Binds the inherited queue-record call to a fixed source name; the caller supplies the service, a
 * record name and the queue context text, which are forwarded without checks. Being abstract, each
 * use needs a subclass.
 */
package com.android.wiimu.model.cling_callback.playqueue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SetQueueRecord;

public abstract class DoubanSetQueueRecord extends SetQueueRecord {
	
	public DoubanSetQueueRecord(Service service, String Name,String QueueContext) {
		super(service, "Douban", Name, QueueContext);
	}

	public DoubanSetQueueRecord(ActionInvocation invocation) {
		super(invocation);
	}
	
	public DoubanSetQueueRecord(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }

}
