package com.android.wiimu.model.cling_callback.playqueue.xml;

/**
 * XML escaping of the play-queue texts. Decode undoes Encode, so Encode(Decode(s)) escapes once
 * whether or not s was escaped already. Null gives "".
 */
public class XmlUtilPlayQueue {

	public static String Encode(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String Decode(String str) {
		if (str == null) {
			return "";
		}
		// &amp; goes last, so "&amp;lt;" gives "&lt;" and not "<".
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}
}
