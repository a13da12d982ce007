package com.velsanor.utils.log.crashlog;

import android.os.Environment;

import java.io.File;

/**
 * Where the app's logs live. logsDir is the logging root: com.syvetix.DebugInfoItem writes the
 * tag-filtered logs under its app/ folder, and feedback encrypts and uploads the whole tree.
 * crashLogDir is the folder CrashHandler writes crash files to and prunes.
 */
public class LogContextUtil {
    /**
     * Read once, at class load; a later change of storage is not seen.
     */
    public static final String logsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "velsanor" + File.separator + "logs";
    /**
     * Fixed at class load from CrashHandler, so both point at the same folder.
     */
    public static final String crashLogDir = CrashHandler.getCrashDir();
}
