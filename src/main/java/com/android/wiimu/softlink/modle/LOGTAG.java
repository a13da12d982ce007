package com.android.wiimu.softlink.modle;

/**
 * Log 输出 TAG
 */

public interface LOGTAG {

    /**
     * 调试 TAG
     */
    String SOFTLINK_TAG = "SOFTLINK_TAG";
}
