/*
 * Holds the shared audio quality setting, which starts at high definition.
 */
package com.android.wiimu.model;

public class WiimuPlayQueueXmlConstants {

	/**
	 * 音质
	 */
	public static WiimuEQuality mEQuality = WiimuEQuality.HIGH_DEFINITION;

	

}
