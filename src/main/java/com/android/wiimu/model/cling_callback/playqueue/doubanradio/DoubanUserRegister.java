/*
 * Binds the inherited user registration call to a fixed source name; the caller supplies the
 * service, a name and a user name, forwarded unchanged. Being abstract, it needs a subclass to
 * run.
 */
package com.android.wiimu.model.cling_callback.playqueue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.UserRegister;

public abstract class DoubanUserRegister extends UserRegister {
	
	
	public DoubanUserRegister(Service service, String Name,String UserName) {
		super(service, "Douban", Name, UserName);
	}

	public DoubanUserRegister(ActionInvocation invocation) {
		super(invocation);
	}
	
	public DoubanUserRegister(ActionInvocation invocation, ControlPoint controlPoint) {
        super(invocation, controlPoint);
    }

}
