/*
 * Wraps android.util.Log behind one static on/off switch and adds a per-key throttle that callers
 * can check before logging. The four log methods print only while enableLogged is true. isAddLog
 * does not look at that switch: it keeps a shared map of the last accepted time for each key,
 * guarded by a single lock.
 */
package com.android.wiimu.log;

import android.text.TextUtils;
import android.util.Log;

import com.velsanor.mqtt.NotProguard;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

@NotProguard
public class WiimuLogger {
	public static final String BonjourLog = "BonJourLog";
	public static final String WiimuLog = "WiimuLog";
	/**是否打印日志，默认true*/
    private static boolean enableLogged = true;

    /**
     * The flag is static, so this turns printing on or off for every caller in the process at
     * once.
     */
    public static void setEnableLogged(boolean enableLogged) {
    	WiimuLogger.enableLogged = enableLogged;
    }

    private static Map<String, Long> lastPassTimes = new HashMap<String, Long>();
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * 是否可以打印日志，需两次调用方法的间隔大于500毫秒
     * @return true能打印，false不能打印
     */
    public static boolean isAddLog(String strKey){
    	boolean bResult = true;
    	lock.lock();
    	// A null or empty key is rejected without reading or writing the map.
    	if(TextUtils.isEmpty(strKey)){
			lock.unlock();
    		return false;
    	}
    	
    	if (lastPassTimes == null) {
    		lastPassTimes = new HashMap<String, Long>();
    	}
    	long curTime = System.currentTimeMillis();
		// A key passes when it has never been seen, or when more than half a second has passed
		// since its last accepted call. Rejected calls leave the stored time alone. Example: a
		// call at 1000 ms passes, 1400 ms fails (0.4 s), 1500 ms fails (exactly 0.5 is not
		// greater) and 1600 ms passes.
		if (!lastPassTimes.containsKey(strKey) || (curTime - lastPassTimes.get(strKey))/1000.0 > 0.5) {
			lastPassTimes.put(strKey, curTime);
		} else {
			bResult = false;
		}
    	
		lock.unlock();
    	return bResult;
    }

	public static void logD(String tag, String strMsg) {
		if (enableLogged)
			Log.d(tag, strMsg);
	}

	public static void logI(String tag, String strMsg) {
		if (enableLogged)
			Log.i(tag, strMsg);
	}

	public static void logE(String tag, String strMsg) {
		if (enableLogged)
			Log.e(tag, strMsg);
	}

	public static void logV(String tag, String strMsg) {
		if (enableLogged)
			Log.v(tag, strMsg);
	}
}
