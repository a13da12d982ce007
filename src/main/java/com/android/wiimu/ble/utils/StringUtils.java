package com.android.wiimu.ble.utils;

public class StringUtils {

    /**
     * True for null and "". Blank text counts as set.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
