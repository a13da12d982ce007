/*
 * Process-wide singleton that maps a UPnP uuid to its DlnaServiceProvider in insertion order.
 * Every method synchronizes on the pool, and removing or clearing an entry also stops that
 * provider's polling.
 */
package com.android.wiimu.upnp;

import java.util.Collection;
import java.util.LinkedHashMap;

public class DlnaServiceProviderPool {

    private static DlnaServiceProviderPool me = new DlnaServiceProviderPool();	
	LinkedHashMap<String, DlnaServiceProvider> servicePool = new LinkedHashMap<String, DlnaServiceProvider>();

	private DlnaServiceProviderPool() {
	}

	public static DlnaServiceProviderPool me() {
		return me;
	}

	public synchronized void initPool() {

	}

	public synchronized DlnaServiceProvider getDlanHelper(String uuid) {
		return servicePool.get(uuid);
	}

	public synchronized void addDlnaHelper(String uuid,
			DlnaServiceProvider upnpHelper) {
		// The first provider for a uuid wins; a later one for the same uuid is ignored and is not
		// stopped.
		if (!servicePool.containsKey(uuid))
			servicePool.put(uuid, upnpHelper);
	}

	public synchronized void removeDlnaHelper(String uuid) {
		if (servicePool.containsKey(uuid)) {
			DlnaServiceProvider dlanHelper = servicePool.remove(uuid) ;
			if(dlanHelper != null)
			dlanHelper.stop() ;
		}
	}

	/**
	 * Stops every pooled provider before emptying the map.
	 */
	public synchronized void clearPool() {
		Collection<DlnaServiceProvider> values  = servicePool.values() ;
		for ( DlnaServiceProvider dlanHelper : values ) {
			dlanHelper.stop() ;
		}
		servicePool.clear() ;
	}

}
