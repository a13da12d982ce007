/*
 * Binds the inherited songs-record call to a fixed source name; the caller supplies the service, a
 * name and a page index, which stays a String and is forwarded unparsed.
 */
package com.android.wiimu.model.cling_callback.playqueue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SetSongsRecord;

public abstract class DoubanSetSongsRecord extends SetSongsRecord {
	

	public DoubanSetSongsRecord( Service service, String Name, String PageIndex) {
		super(service, "Douban", Name, PageIndex);
	}

	public DoubanSetSongsRecord(ActionInvocation invocation) {
		super(invocation);
	}
	
	public DoubanSetSongsRecord(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }
	
	

}
