/*
 * Holds the binding to cling's AndroidUpnpServiceImpl and exposes its control point and registry
 * once connected. initUpnpSearch sets the service's max-age from the application and then binds;
 * onServiceConnected stores the AndroidUpnpService, publishes it to
 * WiimuUpnpApplication.upnpservice and attaches the registry listener. Until that callback runs,
 * every accessor returns null and both search methods do nothing. stopUpnpSearch detaches the
 * listener, drops the service and unbinds, and a later initUpnpSearch repeats the cycle.
 */
package com.android.wiimu.upnp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.log.WiimuLogger;

import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class WiimuUpnpTemplate {
	final static String UpnpLog="UpnpLog";
	Application app; 
	private AndroidUpnpService upnpService;
	/**
	 * Null when built with the one-argument constructor, and then no listener is attached on
	 * connect.
	 */
	private RegistryListener registryListener ; 
	
 	public WiimuUpnpTemplate(Application app,RegistryListener listener) {
		super();
		this.app = app;
		/* listener = null -> 不使用*/
		this.registryListener = listener;
	}
	public WiimuUpnpTemplate(Application app) {
		super();
		this.app = app;
	}

	
	
	/**
	 * Before the service connects this does nothing, and the caller cannot tell that the search
	 * was skipped.
	 */
	public void executeUpnpSearch(){
		if ( upnpService != null ){
			upnpService.getControlPoint().search();
		}
	}
	
	public void executeUpnpSearchX(List<String> deviceTypeList) {
		if ( upnpService != null ){
			upnpService.getControlPoint().searchX(deviceTypeList);
		}		
	}
	
	public ControlPoint getControlPoint(){
		if ( upnpService != null ){ 
			return upnpService.getControlPoint();
		}
		return null; 
	}
	
	/**
	 * Returns the service's Registry, or null before the connection arrives.
	 */
	public Registry getRegistry(){
		if ( upnpService != null ){ 
			return upnpService.getRegistry();
		}
		return null; 
	}

	public AndroidUpnpService getUpnpService(){
		return upnpService;
	}
	
	/**
	 * Set on connect and cleared on disconnect or stop; stopUpnpSearch unbinds only while it is
	 * true.
	 */
	private boolean serviceIsBinded = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceIsBinded = true;
			String sname=service.getClass().getSimpleName();
			boolean isAndroidupnpserviceimpl= (service instanceof AndroidUpnpService );
			WiimuLogger.logD(UpnpLog, "<<initUpnpSearch onServiceConnected... isAndroidUpnpService="+sname+":"+isAndroidupnpserviceimpl);
			// If the binder is not an AndroidUpnpService, serviceIsBinded is still true but
			// upnpService stays null, so the accessors keep returning null.
			if ( isAndroidupnpserviceimpl ) {
				upnpService = (AndroidUpnpService) service;
				WiimuUpnpApplication.upnpservice = upnpService;
				if ( registryListener != null ) {
					upnpService.getRegistry().addListener(registryListener);
				}
				WiimuLogger.logD(UpnpLog, "<<Service Creating  Ssuccess...");
				}			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if ( upnpService != null && registryListener != null ) {
				upnpService.getRegistry().removeListener(registryListener);	
			}
			upnpService = null;
			serviceIsBinded = false;
			WiimuLogger.logD(UpnpLog, "<<Service Disconnected Success...");
		}

	};
	
	/**
	 * Only replaces the field: a listener set after connection is not attached to the running
	 * registry, and the old one stays attached until disconnect or stop.
	 */
	public void setRegistryListener(RegistryListener listener){
		registryListener = listener ; 
	}
	
	public  synchronized boolean initUpnpSearch(){
		// 设置 Upnp 的 心跳包时间
		AndroidUpnpServiceImpl.setMaxAgeSecons(((WiimuUpnpApplication)app).getRegisterItemMaintainMaxAgeSeconds());
		// bindService reports only whether the bind was accepted; Android delivers
		// onServiceConnected later, so upnpService is still null when this returns true.
		return app.bindService(new Intent(app, AndroidUpnpServiceImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
	
	}
	
	public synchronized void stopUpnpSearch(){
		// Android does not call onServiceDisconnected on unbind, so the listener is removed and
		// upnpService dropped here; the next onServiceConnected sets both again.
		if ( serviceIsBinded ){
			if ( serviceConnection != null ){
				if ( upnpService != null && registryListener != null ) {
					upnpService.getRegistry().removeListener(registryListener);
				}
				upnpService = null;
				app.unbindService(serviceConnection);
				serviceIsBinded = false;
			}	
		}
	}


	
	
}
