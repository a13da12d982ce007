/*
 * Thin static wrappers that forward a tag and message unchanged to android.util.Log at verbose,
 * debug or info level.
 */
package org.log;

import android.util.Log;

/**
 * android.util.Log by level; fine is verbose.
 */
public class LogUtils {

	public static void fine(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
