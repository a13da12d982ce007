/*
 * A single shared set of logging switches, a tag list and the log root path, from which the app
 * and crash log folders are derived. LogCatService reads the system-filter switch and the app log
 * folder before it copies logcat.
 */
package com.syvetix;

import com.syvetix.crash.CrashHandler;

import java.io.File;
import java.util.List;

/**
 * 日志调试配置：开关、过滤标签与日志根目录
 */
public class DebugInfoItem {
    /**
     * Created eagerly when the class loads, so getmInstance always returns this same object.
     */
    private static final DebugInfoItem mInstance = new DebugInfoItem();

    private boolean bDebug;
    private boolean bWriteSysFilterLog;
    private boolean bWriteUserFilterLog;
    private List<String> mTags;
    /**
     * Starts as "" and setRootLogPath turns null into "", so getAppLogDirPath can call length()
     * without a null check.
     */
    private String rootLogPath = "";

    public static DebugInfoItem getmInstance() {
        return mInstance;
    }

    public boolean isbDebug() {
        return bDebug;
    }

    public void setbDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }

    public boolean isbWriteSysFilterLog() {
        return bWriteSysFilterLog;
    }

    public void setbWriteSysFilterLog(boolean bWriteSysFilterLog) {
        this.bWriteSysFilterLog = bWriteSysFilterLog;
    }

    public boolean isbWriteUserFilterLog() {
        return bWriteUserFilterLog;
    }

    public void setbWriteUserFilterLog(boolean bWriteUserFilterLog) {
        this.bWriteUserFilterLog = bWriteUserFilterLog;
    }

    public List<String> getmTags() {
        return mTags;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setmTags(List<String> mTags) {
        this.mTags = mTags;
    }

    public void setRootLogPath(String rootLogPath) {
        this.rootLogPath = rootLogPath == null ? "" : rootLogPath;
    }

    /**
     * 应用日志目录，根目录为空时返回空串
     */
    public String getAppLogDirPath() {
        // An empty root gives "", which LogCatService treats as no logging; a root of
        // "/sdcard/logs" gives "/sdcard/logs/app".
        if (rootLogPath.length() == 0) {
            return "";
        }
        return rootLogPath + File.separator + "app";
    }

    /**
     * 崩溃日志目录：CrashHandler 清理的同一目录
     */
    public String getCrashLogDirPath() {
        // Comes from CrashHandler, not from rootLogPath.
        return CrashHandler.getCrashDir();
    }
}
