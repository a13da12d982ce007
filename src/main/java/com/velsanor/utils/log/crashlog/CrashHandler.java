/*
 * Installs itself as the process-wide uncaught-exception handler and, on a crash, saves a report
 * and uploads it before ending the process. init stores the context, remembers the previous
 * default handler and prunes old crash files. uncaughtException calls handleException, which fills
 * the shared infoMap with package and Build data and writes that map plus the stack trace to a
 * timestamped file under LogContextUtil.crashLogDir. It then starts a background upload through
 * LogSendServerRequest. The crashing thread sleeps 3 s so those threads can run, then kills the
 * process.
 */
package com.velsanor.utils.log.crashlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.velsanor.MainApplication;
import com.velsanor.utils.log.LogInfoItem;
import com.velsanor.utils.log.LogTagUtil;
import com.velsanor.utils.log.LogsUtil;
import com.velsanor.utils.log.mail.LogSendServerRequest;
import com.velsanor.utils.okhttp.IOkHttpRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * crash异常捕获
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Tag for the per-field Build debug lines written by collectDeviceInfo; setCrashTag changes it
	 * for every later crash.
	 */
	public static String crashTag = "crash";

	/** 系统默认的异常处理器 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** 单例实例 */
	private static CrashHandler instance = new CrashHandler();
	
	/** 日志文件名中的时间格式 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/** 存取设备和APP信息的map */
	private Map<String, String> infoMap = new HashMap<String,String>();
	
	/**
	 * Passed by init to clearOldLogs, giving a cutoff seven days before today.
	 */
	private static final int keepDays = 7;//保留 7 天日志;

	private Context context;

	private String packageInfoName = "";
	private String versionInfo = "";
	
	/**
	 * Private, so the eagerly created instance from getInstance is the only one.
	 */
	private CrashHandler() {

	}
	/*****
	 * 获取CrashHandler实例,单例模式
	 * */
	public static CrashHandler getInstance() {
		return instance;
	}

	public static void setCrashTag(String strTag){
		crashTag = strTag;
	}

	/*****
	 * 捕捉异常
	 * */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The previous handler is used only when handleException returns false, which happens just
		// for a null throwable, and one was saved. Every other case waits, then kills the process.
		if (!handleException(throwable) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		} else {
			// The 3000 ms pause on the crashing thread gives the upload thread started by
			// sendTestReport time to run before the kill.
			SystemClock.sleep(3000 );
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
	/**
	 * 异常处理，包括记录异常信息，保存异常日志等
	 * @param throwable 异常信息
	 * @return true:异常信息已处理 false:异常信息未处理
	 * */
	private boolean handleException(Throwable throwable) {
		if (throwable == null) {
			return false;
		}
		// 获取设备和APP
		collectDeviceInfo(context);
		
		// 保存日志文件
		try {
			// collectDeviceInfo has just filled infoMap, so the file header carries current
			// version and Build data. A failure here is printed and the report is still sent.
			saveCrashLog(throwable);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// The saved crash goes to the feedback server now; uncaughtException ends the process 3 s later.
		sendTestReport();

		// Prepares a Looper on a new thread and blocks in Looper.loop until the process is killed.
		new Thread(){

			@Override
			public void run() {
				Looper.prepare();
				Looper.loop();
			}
			
		}.start();
		
		return true;
	}
	
	
	/**
	 * Returns the bare file name on success. Returns null when external storage is not mounted or
	 * any write step throws.
	 */
	private String saveCrashLog(Throwable throwable) {
		StringBuffer buffer = new StringBuffer();
		
		// infoMap is a HashMap, so header lines come out in no fixed order. The empty key holds a
		// single separator line, because its second put replaces the first.
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			buffer.append(key + "=" + value + "\r\n");
		}
		
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		Throwable cause = throwable;
		// Prints the throwable's trace and then the trace of each cause in turn, ending when
		// getCause returns null.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		buffer.append(writer.toString());
		
		String time = dateFormat.format(new Date());
		// Gives names like crash-yyyy-MM-dd-HH-mm-ss.log. Two crashes in the same second share a
		// name, and the later one replaces the earlier, since FileOutputStream truncates.
		String fileName = "crash-" + time + ".log";
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				final String crashDirPath = LogContextUtil.crashLogDir + File.separator;
				File dir = new File(crashDirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				File file = new File(crashDirPath + fileName);

				if (!file.exists()) {
					file.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer.toString().getBytes());
				fos.close();
				
				return fileName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * crash log path
	 * @return dir path
	 */
	public static  String getCrashDir() {
		// The folder "crash" directly under the external storage root, with a trailing separator.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "crash" + File.separator;
	}

	/**
	 * 	清除旧日志
	 * @param keepDays 保留天数
	 */
	public void clearOldLogs(final int keepDays) {
		// The filter accepts a name when the cutoff string sorts at or after the date part
		// FileUtil extracts from it. For keepDays 7, offsetDate is -7, so the cutoff is "crash-"
		// plus the yyyy-MM-dd date seven days ago. A negative keepDays is used as is. Zero-padded
		// yyyy-MM-dd fields make string order match date order.
		FileUtil.deleteMatchingFiles(getCrashDir(), new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {

				//当前日期 字串 格式  yyyy-MM-dd
				int offsetDate = keepDays < 0 ? keepDays : keepDays * -1;
				final String cutoffDate = "crash-" + DateUtil.getDateByOffset(offsetDate);
				//保存文件名的日期 字串 格式  crash-yyyy-MM-dd
				String fileDate = FileUtil.extractDatePart(filename);

				//不删除日志 ，小于keepDays 天
				return cutoffDate.compareTo(fileDate) >= 0;
			}
		});

	}

	/**
	 * 初始化，设置默认异常处理器并清除旧日志
	 * @param ctx
	 */
	public void init(Context ctx) {
		// The previous default handler is read before this one is installed, so it can still be
		// chained in uncaughtException.
		this.context = ctx;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置这个CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
		clearOldLogs(keepDays);
	}

	public void sendTestReport(){
		(new Thread(new Runnable() {
			@Override
			public void run() {
				String appName = MainApplication.instance.getPackageShortName();
				// Spaces are stripped from the short package name; for example, "My App" becomes
				// "MyApp".
				appName = appName.replaceAll(" ", "");
				LogInfoItem info = new LogInfoItem();
				info.appName = appName;
				info.subject = "sgw application crash";
				info.email = "";
				info.desc = "test application crash";
				// Marks the report as carrying only the crash log.
				info.bOnlyCrash = true;
				LogSendServerRequest.sendLog(info, new IOkHttpRequestCallback() {
					@Override
					public void onError(Exception e) {
						super.onError(e);
						LogsUtil.logInfo(LogTagUtil.LogTag, "send crash Log onFailure");
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						LogsUtil.logInfo(LogTagUtil.LogTag, "send crash Log onSuccess");
					}
				});
			}
		})).start();
	}

	/**
	 * 收集设备信息
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		// Works from this.context, set by init, rather than the ctx argument. A null context
		// returns before any Build fields are collected.
		try {
			if (this.context == null){
				return;
			}
			PackageManager pm = this.context.getPackageManager();
			if (pm == null){
				return;
			}
			PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
			String versionName;
			String versionCode;
			if (pi != null) {
				versionName = pi.versionName == null ? "null" : pi.versionName;
				// The int versionCode becomes a string, e.g. 5 becomes "5".
				versionCode = pi.versionCode + "";
				infoMap.put("", "-----------------------------");
				infoMap.put("versionName", versionName);
				infoMap.put("versionCode", versionCode);
				infoMap.put("versionPack", pi.packageName);
				// Reuses the empty key, so only this separator stays in the map.
				infoMap.put("", "-----------------------------");
			}else{
				versionName = "";
				versionCode = "";
			}

			packageInfoName = "";
			if (TextUtils.isEmpty(pi.packageName)){
				packageInfoName += "unknownApp";
			}else{
				packageInfoName += pi.packageName;
			}
			versionInfo = "";
			if (TextUtils.isEmpty(versionName)){
				versionInfo += "unknownVer";
			}else{
				versionInfo += versionName;
			}

			if (TextUtils.isEmpty(versionCode)){
				versionInfo += "_unknownVerCode";
			}else{
				// For versionName "1.2" and versionCode 5, versionInfo becomes "1.2_5". An empty
				// name gives "unknownVer_5".
				versionInfo +=  "_" + versionCode;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads every declared field of Build by reflection. The argument to get is ignored for
		// static fields, and each value is stored as text and logged under crashTag.
		Field[] fields = Build.class.getDeclaredFields();
		if (fields == null) return;
		
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infoMap.put(field.getName(), String.valueOf(field.get("")));
				Log.d(crashTag, field.getName() + ":" + field.get(""));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		infoMap.put("APP--PACK", context.getPackageName());
	}
}
