/*
 * Holds process-wide softlink settings in static fields: an encryption mode limited to three
 * accepted values, and an SSID array.
 */
package com.android.wiimu.softlink.config;

public class SoftlinkConfig {

	
	static int ENCRYPT_TYPE = 0;
	private static final int ENCRYPT_NONE = 0;
	private static final int ENCRYPT_HTTPS = 1;
	private static final int ENCRYPT_HTTPS2 = 2;
	
	/**
	 * 设置加密模式，非法值将被忽略
	 * @param mode
	 */
	public static void setEncryptionMode(int mode) {
		if(mode == ENCRYPT_NONE || mode ==ENCRYPT_HTTPS || mode== ENCRYPT_HTTPS2)
			ENCRYPT_TYPE = mode;
	}
	public static boolean isEncrypted(){
		// Both HTTPS modes, 1 and 2, count as encrypted; only 0 does not.
		return ENCRYPT_TYPE==ENCRYPT_NONE?false:true;
	}

	public static boolean isEncryptedHttps(){
		return ENCRYPT_TYPE==ENCRYPT_HTTPS?true:false;
	}
	public static boolean isEncryptedHttps2(){
		return ENCRYPT_TYPE==ENCRYPT_HTTPS2?true:false;
	}

	public static String[] ARR_SSID;
	public static void setSSID(String[] arr) {
		// Stores the caller's array reference itself, not a copy.
		SoftlinkConfig.ARR_SSID = arr;
	}
}
