/*
 * Process-wide singleton, reached through me(), that maps a string key to its
 * ClientDlnaServiceProvider in insertion order; every method is synchronized on the one instance,
 * so access to the map is serialized.
 */
package com.android.wiimu.service;

import java.util.LinkedHashMap;

public class ClientDlnaServiceProviderPool {

	private static ClientDlnaServiceProviderPool me = new ClientDlnaServiceProviderPool();
	
	LinkedHashMap<String ,ClientDlnaServiceProvider> servicePool = new LinkedHashMap<String, ClientDlnaServiceProvider>();
	
	private ClientDlnaServiceProviderPool(){
		
	}
	
	public static ClientDlnaServiceProviderPool me(){
		return me;
	}
	
	public synchronized void addDlnaHelper(String key,ClientDlnaServiceProvider dlnaHelper){
		
		if(servicePool == null)
			servicePool = new LinkedHashMap<String, ClientDlnaServiceProvider>();
		// The first provider stored for a key stays and a later one for the same key is dropped
		// silently, so a replacement needs removeDlnaHelper first.
		if (!servicePool.containsKey(key)) {
			servicePool.put(key, dlnaHelper);
		}
	}
	
	public synchronized void clearPool(){
		if (servicePool!=null) {
			servicePool.clear();
		}
	}
	
	public synchronized ClientDlnaServiceProvider getDlanHelper(String key){
		return servicePool.get(key);
	}
	
	public synchronized void removeDlnaHelper(String key){
		if(servicePool == null)
			return;
		if(servicePool.containsKey(key)){
			servicePool.remove(key);
		}
	}
}
