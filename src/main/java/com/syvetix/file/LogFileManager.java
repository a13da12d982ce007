/*
 * Appends text to one file per day, dir/yyyy-MM-dd.log, creating the folder when needed.
 */
package com.syvetix.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件管理：按日期追加写入 dir/yyyy-MM-dd.log
 */
public class LogFileManager {
    private final String dir;

    public LogFileManager(String dir) {
        this.dir = dir;
    }

    public synchronized void writeLog(String text) {
        File folder = new File(dir);
        // If the folder cannot be made, the text is dropped.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // The date is taken on each call, so writes after midnight go to the next day's file.
        String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log";
        // Opened in append mode and closed after every write.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name), true)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
