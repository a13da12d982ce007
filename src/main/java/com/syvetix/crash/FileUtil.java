/*
 * Static helpers for log files: deleting the plain files a filter accepts in one folder, and
 * cutting off a name's extension.
 */
package com.syvetix.crash;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件工具类
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * 删除目录下符合过滤条件的文件
     */
    public static void deleteFiles(String dirPath, FilenameFilter filter) {
        File[] files = new File(dirPath).listFiles(filter);
        // Null when dirPath is not a readable folder; nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Subfolders are skipped and a failed delete is ignored.
                file.delete();
            }
        }
    }

    /**
     * 去掉扩展名的文件名
     */
    public static String getFileNameNoExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A leading dot is kept, so ".log" stays ".log"; "a.b.log" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
