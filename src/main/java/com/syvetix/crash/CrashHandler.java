/*
 * Installs one shared handler for uncaught exceptions. init records the context and crash
 * directory, keeps the previous default handler, registers itself and prunes old crash files. On a
 * crash, the handler gathers the app version and the declared Build fields into a map. It writes
 * them with the stack traces to a timestamped file when external storage is mounted, then waits
 * three seconds and kills the process. The previous handler is reached only when the exception is
 * null.
 */
package com.syvetix.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：未捕获异常，错误信息的捕获
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly; the private constructor keeps this the single instance.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context; // 程序Context
    /**
     * Saved by init before this object replaces it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
    private Map<String, String> customInfo = new HashMap<String, String>();
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"); // 用于格式化日期,作为日志文件名的一部分
    public static String dirName = "crash"; // 存放崩溃信息的目录名
    /**
     * The retention count that init passes to deleteExpiredLogs.
     */
    private static final int RETAIN_DAYS = 7; // 文件保留天数
    /**
     * Filled by collectDeviceInfo and written as key=value lines at the top of each crash file; a
     * later put with an existing key replaces its value.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>(); // 用来存储应用和设备信息
    /**
     * Set by init; crash files are written to this directory.
     */
    private String logDir = ""; // 崩溃信息存放路径

    private CrashHandler() {
    }

    /**
     * get instance of CrashHandler
     *
     * @return
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 设置崩溃日志存放文件夹名称
     *
     * @param dirName
     */
    public static void setDirName(String dirName) {
        CrashHandler.dirName = dirName;
    }

    /**
     * 自定义错误处理,收集设备信息并保存错误日志.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        // Returning false here is the only way the previous default handler gets called.
        if (ex == null) {
            return false;
        }
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 保存日志文件
        try {
            // Write errors are printed and swallowed, so the crash still counts as handled.
            saveCrashLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取崩溃日志存储位置
     *
     * @return
     */
    public static String getCrashDir() {
        // A fixed crash folder on external storage, independent of logDir and dirName;
        // deleteExpiredLogs prunes this folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;
    }

    /**
     * 保持错误信息到日志文件
     *
     * @param ex
     * @return
     */
    private String saveCrashLog(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = ex;
        // Prints ex and then each cause in turn, one stack trace per step.
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        long timestamp = System.currentTimeMillis();
        // The name has one-second resolution (crash-yyyy-MM-dd-HH-mm-ss.log); a second crash in
        // the same second writes to the same file, whose stream does not append.
        String fileName = "crash-" + fileNameFormat.format(new Date()) + ".log";
        fileName = fileName.replace(" ", "");
        // When storage is not mounted, nothing is written and null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = logDir + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(path + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(sb.toString().getBytes());
                fos.close();
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 清理过期文件
     *
     * @param dayAgo
     *            保留天数
     */
    public void deleteExpiredLogs(final int dayAgo) {
        FileUtil.deleteFiles(getCrashDir(), new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String logDate = FileUtil.getFileNameNoExtension(filename);
                // A positive count is negated, so 7 becomes -7 and the cutoff is the date seven
                // days back; a negative count is used as given.
                String formatDate = DateUtil.getDateAfterDays(dayAgo < 0 ? dayAgo : -1 * dayAgo);
                String testLog = "crash-" + formatDate;
                // Names compare as strings. The cutoff crash-<date> is a prefix of that day's file
                // names and sorts below them, so files from the cutoff day onward are kept, while
                // a file from eight days back sorts below the cutoff and is accepted.
                return testLog.compareTo(logDate) >= 0;
            }
        });
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            // 应用的版本名称和版本号
            if (this.context == null) {
                return;
            }
            PackageManager pm = this.context.getPackageManager();
            if (pm == null) {
                return;
            }
            PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                // Both separator puts use the same empty key, so the map holds one separator
                // entry, and HashMap iteration decides where it appears in the file.
                deviceInfo.put("", "-----------------------------");
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("versionPack", pi.packageName);
                deviceInfo.put("", "-----------------------------");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 反射机制
        Field[] fields = Build.class.getDeclaredFields();
        if (fields == null) {
            return;
        }
        // Each declared Build field is stored under its own name, a null one as "null".
        // setAccessible allows reading non-public ones.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // For a static field the object argument of get is ignored, so the string passed
                // only fills that slot.
                deviceInfo.put(field.getName(), String.valueOf(field.get("")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        deviceInfo.put("APP--PACK", this.context.getPackageName());
    }

    /**
     * 初始化
     *
     * @param context
     * @param logDir
     *            崩溃信息文件存放路径
     */
    public void init(Context context, String logDir) {
        this.context = context;
        this.logDir = logDir;
        // The previous handler must be read before this one is registered, or it would be lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Pruning runs on every init, keeping RETAIN_DAYS days of crash files.
        deleteExpiredLogs(RETAIN_DAYS);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException is false only for a null exception, so a real crash always takes the
        // else branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 延迟3秒后杀死进程
            SystemClock.sleep(3000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }
}
