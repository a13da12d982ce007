/*
 * Thin static wrappers that hand a tag and message straight to android.util.Log at info, error or
 * debug level.
 */
package org.log;

import android.util.Log;

/**
 * android.util.Log by level.
 */
public class LogUtil {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
