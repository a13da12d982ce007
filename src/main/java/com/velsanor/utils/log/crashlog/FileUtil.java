package com.velsanor.utils.log.crashlog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {
    /**
     * find, not matches: the date part may appear anywhere in the name, and the first match wins.
     */
    private static final Pattern CRASH_DATE = Pattern.compile("crash-\\d{4}-\\d{2}-\\d{2}");

    /**
     * Deletes the files (not folders) of dirPath that filter accepts; a missing folder deletes nothing.
     */
    public static void deleteMatchingFiles(String dirPath, FilenameFilter filter) {
        // Null when the folder is missing or is not a folder.
        File[] files = new File(dirPath).listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * "crash-2024-05-01-10-20-30.log" gives "crash-2024-05-01", the form CrashHandler compares with
     * "crash-" + date. A name without that part is returned whole.
     */
    public static String extractDatePart(String fileName) {
        Matcher m = CRASH_DATE.matcher(fileName);
        return m.find() ? m.group() : fileName;
    }
}
