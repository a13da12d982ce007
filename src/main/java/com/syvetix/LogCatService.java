/*
 * A started service that, when system-filter logging is on and an app log folder is set, runs one
 * background thread. That thread copies "logcat -v time" output line by line into dated files
 * under the folder's logcat subfolder. Otherwise the service stops itself. onDestroy kills the
 * logcat process and forgets the thread.
 */
package com.syvetix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvetix.file.LogFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 日志监控服务：把系统 logcat 输出复制到应用日志目录下的 logcat 文件夹
 */
public class LogCatService extends Service {
    /**
     * Written on the reader thread and read in onDestroy on the main thread.
     */
    private Process process;
    private Thread reader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugInfoItem debugInfo = PrintLogsUtil.getDebugInfo();
        // All three must hold; an empty app log folder means no root path was set.
        if (debugInfo == null || !debugInfo.isbWriteSysFilterLog() || debugInfo.getAppLogDirPath().length() == 0) {
            stopSelf();
            // NOT_STICKY, so the system does not recreate the service only to stop it again.
            return START_NOT_STICKY;
        }
        // A repeated start keeps the running reader. onDestroy clears the field, so the next start
        // after that creates a new reader.
        if (reader == null) {
            final LogFileManager manager = new LogFileManager(debugInfo.getAppLogDirPath() + File.separator + "logcat");
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    copyLogcat(manager);
                }
            }, "LogCatService");
            reader.start();
        }
        // STICKY: if the system kills the service it may recreate it, and this check runs again.
        return START_STICKY;
    }

    private void copyLogcat(LogFileManager manager) {
        try {
            // "-v time" prefixes each line with its date and time; logcat keeps running until the
            // process is destroyed.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips the line end, so "\n" is added back.
                manager.writeLog(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (process != null) {
            process.destroy();
        }
        reader = null;
        super.onDestroy();
    }
}
