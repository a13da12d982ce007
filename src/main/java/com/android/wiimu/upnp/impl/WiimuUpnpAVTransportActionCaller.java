/*
 * Routes every AVTransport operation to a replaceable IWiimuAVTransport delegate, behind one
 * process-wide instance. The instance is created lazily through a nested holder class, so class
 * initialization creates it exactly once, on the first getInstance call. Each operation only
 * forwards its arguments to the current delegate, which starts as a WiimuAVTransportImpl and can
 * be swapped with setAVTransportHelper. Calls made after a swap reach the new delegate. Exceptions
 * and callback results are whatever the delegate produces.
 */
package com.android.wiimu.upnp.impl;

import com.android.wiimu.model.pda.LWAAccountParam;
import com.android.wiimu.model.pda.WiimuIOTAccountParam;
import com.android.wiimu.upnp.IWiimuAVTransport;
import com.android.wiimu.upnp.IWiimuActionCallback;

import org.teleal.cling.model.meta.Device;

public class WiimuUpnpAVTransportActionCaller implements IWiimuAVTransport {

	/**
	 * Read on every forwarded call. Setting it to null makes each later operation throw
	 * NullPointerException.
	 */
	private IWiimuAVTransport avtransportHelper = new WiimuAVTransportImpl();

	
	/**
	 * Private so that the holder's CALLER stays the only instance.
	 */
	private WiimuUpnpAVTransportActionCaller(){
		
	}
	
	public static WiimuUpnpAVTransportActionCaller getInstance(){
		return InstanceBinder.getCaller();
	}
	
	/**
	 * Holder idiom: the nested class, and so CALLER, is initialized only when getCaller first
	 * runs, and the JVM runs that initialization once.
	 */
	private static class InstanceBinder {
		private static final WiimuUpnpAVTransportActionCaller CALLER = new WiimuUpnpAVTransportActionCaller();

		public static WiimuUpnpAVTransportActionCaller getCaller() {
			return CALLER;
		}
	}
	
	public IWiimuAVTransport getAVTransportHelper() {
		return avtransportHelper;
	}
	
	
	public void setAVTransportHelper(IWiimuAVTransport avtransportHelper) {
		this.avtransportHelper = avtransportHelper;
	}

	/**
	 * Declared to throw WiimuActionFailureException because the delegate may do so; this layer
	 * adds no handling of its own.
	 */
	@Override
	public void getCurrentTranportActions(Device device, final IWiimuActionCallback callback) throws WiimuActionFailureException {
		avtransportHelper.getCurrentTranportActions(device, callback);
	}
	
	@Override
	public void getDeviceCapabilities(Device device, final IWiimuActionCallback callback) throws WiimuActionFailureException {
			avtransportHelper.getDeviceCapabilities(device, callback);
	}
	
	@Override
	public void getInfoEx(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.getInfoEx(device, callback);
	}


	@Override
	public void getMediaInfo(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.getMediaInfo(device, callback);
	}
	
	@Override
	public void getPDADeviceInfo(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.getPDADeviceInfo(device, callback);
	}
	
	@Override
	public void getPlayType(Device device, final IWiimuActionCallback callback) throws WiimuActionFailureException {
		avtransportHelper.getPlayType(device, callback);
	}


	
	@Override
	public void getPositionInfo(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.getPositionInfo(device,callback);
	}

	@Override
	public void getTransportInfo(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.getTransportInfo(device, callback);
	}
	

	
	@Override
	public void getTransportSettings(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.getTransportSettings(device, callback);
	}

	
	
	@Override
	public void next(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.next(device, callback);
	}

	@Override
	public void pause(Device device,final IWiimuActionCallback callback) {
		avtransportHelper.pause(device, callback);
	}

	@Override
	public void play(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.play(device, callback );
	}

	
	@Override
	public void previous(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.previous(device, callback);
	}
	

	@Override
	public void seek(int target, Device device, final IWiimuActionCallback callback) {
		avtransportHelper.seek(target, device, callback);
	}
	

	/**
	 * uri and metaData are passed unchanged, with no validation at this layer.
	 */
	@Override
	public void setAVTransportURI(String uri, String metaData, Device device,
			final IWiimuActionCallback callback) {
		avtransportHelper.setAVTransportURI(uri, metaData, device, callback);
	}

	/**
	 * Three overloads forward account settings in different forms: an LWA parameter object, an IOT
	 * parameter object, or raw client id, host id, certificate, private key and account info
	 * strings.
	 */
	@Override
	public void setPDAClientCfg(Device device, LWAAccountParam lwaparams, final IWiimuActionCallback callback) {
		avtransportHelper.setPDAClientCfg(device, lwaparams, callback);
	}

	@Override
	public void setPDAClientCfg(Device device,WiimuIOTAccountParam accountParam,final IWiimuActionCallback callback) {
		avtransportHelper.setPDAClientCfg(device, accountParam, callback);
	}

	@Override
	public void setPDAClientCfg(Device device,String clientId, String hostId, String certificateCrt, String privateKey,
			String accountInfo,final IWiimuActionCallback callback) {
		avtransportHelper.setPDAClientCfg(device, clientId, hostId, certificateCrt, privateKey, accountInfo, callback);
	}
	
	@Override
	public void stop(Device device, final IWiimuActionCallback callback) {
		avtransportHelper.stop(device, callback);
	}
	


}
