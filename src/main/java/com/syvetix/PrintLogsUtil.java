/*
 * Static logging front end: each log method prints to Android Log when the DebugInfoItem given to
 * init has debug on. If user-filter writing is also on and the tag is in the item's tag list, it
 * hands the message to a single background thread. That thread formats a timestamped line and
 * buffers it in a queue of five. It writes the whole batch through LogFileManager when the queue
 * fills, or when flushFilterLogAsync runs, for example from stopLogCat. init must come first:
 * until it has stored an item, the logging and service methods here return without effect, and
 * without a log directory nothing reaches a file.
 */
package com.syvetix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvetix.crash.CrashHandler;
import com.syvetix.file.LogFileManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按级别打印日志，并将符合用户过滤条件的日志存储到本地
 */
public class PrintLogsUtil {
    /**
     * Level letters placed before the tag in each file line, e.g. 'e' gives e/Tag.
     */
    private static final char LEVEL_VERBOSE = 'v';
    private static final char LEVEL_DEBUG = 'd';
    private static final char LEVEL_INFO = 'i';
    private static final char LEVEL_WARN = 'w';
    private static final char LEVEL_ERROR = 'e';
    /**
     * Batch size: the fifth queued line triggers a write, so at most four lines wait in memory
     * between flushes.
     */
    private static final int MAX_QUEUE_SIZE = 5;

    private static LogFileManager logFileManager; // 日志文件管理类
    /**
     * Only formatLogLine uses this formatter, and it runs only on the executor thread, so this
     * instance is used from one thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static DebugInfoItem debugInfo = null;
    /**
     * One worker thread runs every enqueue and flush task in submission order, so queue changes
     * and file writes never overlap.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Capacity matches MAX_QUEUE_SIZE; because enqueueLog flushes as soon as the size reaches
     * five, add never finds the queue full.
     */
    private static Queue<String> logQueue = new ArrayBlockingQueue<String>(MAX_QUEUE_SIZE);

    public static DebugInfoItem getDebugInfo(){
        return debugInfo;
    }
    /**
     * 启动日志监控服务
     */
    public static void startLogCat(Context context) {
        if (context == null) {
            return;
        }
        // Without init, or with debug off, the service is neither started nor stopped.
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Intent intent = new Intent(context, LogCatService.class);
        context.startService(intent);
    }

    /**
     * 停止日志监控服务
     */
    public static void stopLogCat(Context context) {
        if (context == null) {
            return;
        }
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Intent intent = new Intent(context, LogCatService.class);
        context.stopService(intent);
        // Stopping also pushes out lines still waiting below the batch size.
        if(debugInfo.isbWriteUserFilterLog()){
            flushFilterLogAsync();
        }
    }


    public static void init(Context context, DebugInfoItem debugItem) {
        if (debugItem == null) {
            return;
        }
        // Only the first non-null item is kept; later calls are ignored, even with a different
        // directory.
        if (debugInfo != null) {
            return;
        }
        debugInfo = debugItem;
        // With no app log directory the item is stored, but no file manager or crash handler is
        // set up, so messages reach Logcat only.
        if (TextUtils.isEmpty(debugInfo.getAppLogDirPath())) {
            return;
        }
        logFileManager = new LogFileManager(debugInfo.getAppLogDirPath());
        // Installs the process-wide uncaught exception handler, writing crash logs under the
        // item's crash directory.
        CrashHandler.getInstance().init(context, debugInfo.getCrashLogDirPath());
    }

    /**
     * 打印INFO级别 日志
     */
    public static void logInfo(String tag, String msg) {
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Log.i(tag, msg);
        // File output is filtered by tag; the other level methods repeat this pattern with their
        // own letter.
        if (debugInfo.isbWriteUserFilterLog()) {
            writeUserFilterLog(LEVEL_INFO, tag, msg);
        }
    }

    /**
     * 判断TAG 是否符合用户过滤信息
     */
    private static boolean matchesUserTag(String tag) {
        if (debugInfo == null) {
            return false;
        }
        // Null or empty tags never match, so such messages stay out of the file.
        if (tag == null || tag.length() == 0) {
            return false;
        }
        List<String> tagItems = debugInfo.getmTags();
        if (tagItems == null || tagItems.size() == 0) {
            return false;
        }
        int size = tagItems.size();
        for (int i = 0; i < size; i++) {
            String userTag = tagItems.get(i);
            // The match is exact and case-sensitive: "Net" does not match "net".
            if (userTag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新用户过滤日志
     */

    public static void flushFilterLogAsync() {
        // With no file manager nothing was queued and there is no file to write to.
        if (logFileManager == null) {
            return;
        }
        // Runs after any enqueue tasks already submitted, so lines logged before this call are
        // part of the write.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (debugInfo.isbWriteUserFilterLog()) {
                    flushQueue();
                }
            }
        });

    }

    /**
     * 写入过滤日志信息
     */
    private static void writeUserFilterLog(char level, String tag, String msg) {
        if (debugInfo == null) {
            return;
        }
        if (!matchesUserTag(tag)) {
            return;
        }
        writeLogFileAsync(level, tag, msg);
    }

    /**
     * 打印 debug级别日志
     */
    public static void logDebug(String tag, String msg) {
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Log.d(tag, msg);
        if (debugInfo.isbWriteUserFilterLog()) {
            writeUserFilterLog(LEVEL_DEBUG, tag, msg);
        }
    }

    /**
     * 写入日志信息
     */
    private static void writeLogFileAsync(final char level, final String tag, final String msg) {
        // Checked on the calling thread, so nothing is queued when init created no file manager.
        if (logFileManager == null) {
            return;
        }
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Formatting happens here on the worker, so the timestamp is taken when the task
                // runs, not when the log call was made.
                enqueueLog(level, tag, msg);
            }
        });
    }

    /**
     * 打印 error级别日志
     */
    public static void logError(String tag, String msg) {
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Log.e(tag, msg);
        if (debugInfo.isbWriteUserFilterLog()) {
            writeUserFilterLog(LEVEL_ERROR, tag, msg);
        }

    }

    /**
     * 将日志入队，队列满时刷写
     */
    private static void enqueueLog(char level, String tag, String msg) {
        String log = formatLogLine(level, tag, msg);
        logQueue.add(log);
        // E.g. with four lines queued, a fifth arrives: the size becomes 5, all five are written
        // as one string and the queue is emptied.
        if (logQueue.size() >= MAX_QUEUE_SIZE) {
            flushQueue();
        }
    }

    /**
     * 打印 verbose级别日志
     */
    public static void logVerbose(String tag, String msg) {
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Log.v(tag, msg);
        if (debugInfo.isbWriteUserFilterLog()) {
            writeUserFilterLog(LEVEL_VERBOSE, tag, msg);
        }

    }

    /**
     * 格式化要写入的日志行
     */
    private static String formatLogLine(char level, String tag, String msg) {
        // Line shape is the bracketed yyyy-MM-dd HH:mm:ss.SSS time, a space, level/tag, ": ", the
        // message and a newline; logWarn("Net","slow") ends in " w/Net: slow".
        return "[" + dateFormat.format(new Date()) + "] " + level + "/"
                + tag + ": " + msg + "\n";
    }

    /**
     * 刷写日志
     */
    private static void flushQueue() {
        // Joins the queued lines in insertion order for one write, then clears the queue; an empty
        // queue still leads to a writeLog call with an empty string.
        StringBuilder sb = new StringBuilder();
        for (String log : logQueue) {
            sb.append(log);
        }
        logFileManager.writeLog(sb.toString());
        logQueue.clear();
    }

    /**
     * 打印 warn级别日志
     */
    public static void logWarn(String tag, String msg) {
        if (debugInfo == null) {
            return;
        }
        if (!debugInfo.isbDebug()) {
            return;
        }
        Log.w(tag, msg);
        if (debugInfo.isbWriteUserFilterLog()) {
            writeUserFilterLog(LEVEL_WARN, tag, msg);
        }
    }
}
