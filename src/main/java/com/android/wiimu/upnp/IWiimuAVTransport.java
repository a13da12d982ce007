/*
 * Declares the transport-level actions a client can send to a UPnP Device: setting a URI and
 * metadata, play, pause, stop, seek, next and previous, queries of transport, media, position and
 * settings info, and setPDAClientCfg account setup. Every method returns void and takes the target
 * Device plus an IWiimuActionCallback, so a result can only come back through that callback, as
 * success with a Map or failure with an Exception.
 */
package com.android.wiimu.upnp;

import com.android.wiimu.model.pda.LWAAccountParam;
import com.android.wiimu.model.pda.WiimuIOTAccountParam;
import com.android.wiimu.upnp.impl.WiimuActionFailureException;

import org.teleal.cling.model.meta.Device;

public interface IWiimuAVTransport {

	public void setAVTransportURI(String uri,String metaData, Device device,IWiimuActionCallback icb);
		
	public void getTransportSettings(Device device,IWiimuActionCallback icb);
	
	public void play(Device device,IWiimuActionCallback icb);

	public void getTransportInfo(Device device,IWiimuActionCallback icb);
	
	public void getMediaInfo(Device device,IWiimuActionCallback icb);
	
	public void getPositionInfo(Device device,IWiimuActionCallback icb);
	
	public void getInfoEx(Device device,IWiimuActionCallback icb);

	public void getPDADeviceInfo(Device device,IWiimuActionCallback icb);

	
	public void next(Device device,IWiimuActionCallback icb);

	
	public void previous(Device device,IWiimuActionCallback icb);
	
	public void stop(Device device,IWiimuActionCallback icb);
	
	public void pause(Device device,IWiimuActionCallback icb);
	
	public void seek (int position , Device device,IWiimuActionCallback icb);
	
	
	/**
	 * getPlayType, getDeviceCapabilities and getCurrentTranportActions are the only methods here
	 * that declare WiimuActionFailureException, so callers must catch it as well as handle the
	 * callback's failure path.
	 */
	public void getPlayType( Device device, IWiimuActionCallback icb)throws WiimuActionFailureException;
	
	public void getDeviceCapabilities( Device device, IWiimuActionCallback icb)throws WiimuActionFailureException;
	
	public void getCurrentTranportActions( Device device, IWiimuActionCallback icb) throws WiimuActionFailureException;

	/**
	 * The overload is chosen by the static type of the second argument, so passing a bare null
	 * there is ambiguous between the LWAAccountParam and WiimuIOTAccountParam versions and needs a
	 * cast.
	 */
	public void setPDAClientCfg( Device device,LWAAccountParam param, IWiimuActionCallback icb);

	public void setPDAClientCfg(Device device,WiimuIOTAccountParam param,IWiimuActionCallback icb);
	
	/**
	 * This overload takes the raw strings; the other two take typed account parameters.
	 */
	public void setPDAClientCfg(Device device, String clientId, String hostId,
						  String certificateCrt, String privateKey, 
						  String accountInfo,IWiimuActionCallback icb) ;	
}
