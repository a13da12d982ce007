/*
 * Thin wrappers over Android's Log at info and debug priority, so the library's logging goes
 * through one place.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

public class LogUtils {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
