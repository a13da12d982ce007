/*
 * Thin static facade over the PrintLogsUtil logging library. initDebugLog sets up the shared
 * DebugInfoItem: debug on, system-filter log off, user-filter log on, root under
 * LogContextUtil.logsDir, and tags from LogTagUtil. It then hands that to PrintLogsUtil.init. The
 * expected order is initDebugLog, then startLogging, then the log calls. stopLogging flushes the
 * filtered log in the background, and releaseLogging stops logcat capture and drops the held
 * config.
 */
package com.velsanor.utils.log;

import android.content.Context;

import com.syvetix.DebugInfoItem;
import com.syvetix.PrintLogsUtil;
import com.velsanor.MainApplication;
import com.velsanor.utils.log.crashlog.LogContextUtil;

public class LogsUtil {
    static DebugInfoItem debugInfo;


    public static void initDebugLog(){
        debugInfo = DebugInfoItem.getmInstance();
        debugInfo.setbDebug(true);
        debugInfo.setbWriteSysFilterLog(false);
        debugInfo.setbWriteUserFilterLog(true);
        debugInfo.setRootLogPath(LogContextUtil.logsDir);
        debugInfo.setmTags(LogTagUtil.getTagsList());
        // MainApplication.instance must already be assigned here, or reading its context throws
        // NullPointerException.
        PrintLogsUtil.init(MainApplication.instance.getApplicationContext(), debugInfo);
    }

    public static void startLogging(Context context){
        PrintLogsUtil.startLogCat(context);
    }


    public static void logInfo(String tag, String msg) {
        PrintLogsUtil.logInfo(tag,msg);
    }

    public static void stopLogging(){
        PrintLogsUtil.flushFilterLogAsync();
    }

    public static void releaseLogging(Context context){
        PrintLogsUtil.stopLogCat(context);
        // Only this class's reference is cleared; a later initDebugLog fetches the DebugInfoItem
        // through getmInstance again.
        if (debugInfo!=null) {
            debugInfo = null;
        }
    }

    public static void logDebug(String tag, String msg) {
        PrintLogsUtil.logDebug( tag, msg);
    }
    public static void logWarn(String tag, String msg) {
        PrintLogsUtil.logWarn(tag, msg);

    }

    public static void logVerbose(String tag, String msg) {
        PrintLogsUtil.logVerbose(tag, msg);

    }

    public static void logError(String tag, String msg) {
        PrintLogsUtil.logError( tag, msg);
    }
}
