/*
 * Passes strings to XmlUtilPlayQueue for encoding and decoding, returning its result unchanged.
 */
package com.android.wiimu.model;

import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;

public class XMLUtil {

	public static String Encode(String str) {
		return XmlUtilPlayQueue.Encode(str);
	}

	public static String Decode(String str) {
		return XmlUtilPlayQueue.Decode(str);
	}
}
