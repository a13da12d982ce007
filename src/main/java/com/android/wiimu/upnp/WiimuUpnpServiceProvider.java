package com.android.wiimu.upnp;

import java.util.Map;

/**
 * Every callback is an empty default, so a subclass overrides only the events it wants. Calling
 * one here does nothing.
 */
public class WiimuUpnpServiceProvider {
	
	/**
	 * AVTransport 离散事件回调，主要处理主动订制的离散事件回调，不能订制的通过onLoopExeGetInfoExCallback 接口提供
	 * @param val
	 */
	public void onSubscriptionAVTransport( Map<String,String> val){}
	
	
	/***
	 * RenderControl 离散事件回调，主要处理主动订制的离散事件回调，不能订制的通过onLoopExeGetInfoExCallback 接口提供
	 * @param val
	 */
	public void  onSubscriptionRenderingControl(Map<String,String> val){}
	
	/**
	 * 队列事件的离散事件回调
	 * @param val
	 */
	public void onSubscriptionPlayQueue( Map<String,String> val){}
	
	/**
	 * AVTransport GetInfoEx 循环事件回调， 由内部调用getInfoEX 根据虚拟服务的当前状态，由调用者自己安排是否处理来及处理的频率
	 * @param val
	 */
	public void onLoopExeGetInfoExCallback( Map val ){}
	
	
	/***
	 * 第一次获得 MediaInfo 数据，调用GetMediaInfo时，会自动回调。
	 * @param val
	 */
	public void onOnceGetMediaInfoCallback(Map val){}
}
