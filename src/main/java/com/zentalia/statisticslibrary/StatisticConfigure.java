/*
 * Collects app events and connection-step records, filters them against the levels the server
 * allows, and sends them either at once or in batches; it also packages log files for upload to
 * S3. init builds the single instance, whose constructor reads package info, makes sure a UUID is
 * stored and hooks activity lifecycle callbacks. A Handler-driven periodic task resends whatever
 * the database still holds. All state lives in static fields shared by every method. Most entry
 * points do nothing until setEnabled(true) has been called, and event filtering depends on the
 * status and levels that device init saves.
 */
package com.zentalia.statisticslibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EmailMsg;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.InitDeviceBean;
import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.MessageStatistic;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.bean.UploadLogData;
import com.zentalia.statisticslibrary.model.OnGetUpLoadMessageListener;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.OnUpEventListener;
import com.zentalia.statisticslibrary.model.OnUpEventsListener;
import com.zentalia.statisticslibrary.model.OnUpLoadLogListener;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.BLEObserver;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.DirectLinkForeOrBackObserver;
import com.zentalia.statisticslibrary.utils.DirectLinkObserver;
import com.zentalia.statisticslibrary.utils.LogUtils;
import com.zentalia.statisticslibrary.utils.StatisticObservable;
import com.zentalia.statisticslibrary.utils.StatisticsAESHelper;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single instance exists so the constructor runs once and the lifecycle callbacks can reach
 * onAppBackground; every other member is static.
 */
public class StatisticConfigure {

    /**
     * Read in the constructor for versionCode and the label resource; it stays null if the package
     * lookup throws.
     */
    private PackageInfo packageInfo;
    public static String sdkVersion = "1.1";
    /**
     * Replaced on every init call and sent in the device-init payload.
     */
    public static String appKey="";//sdk 的key
    /**
     * Starts true and is overwritten by each successful device init: a status other than 1 makes
     * addEvent and addDelayEvent drop every event.
     */
    private static boolean reportingAllowed = true;
    /**
     * Values stored as report_type; they select which local event queue reInitDevice resends.
     */
    private static String nowType = "now";
    private static String delayType = "delay";
    private static final String logTag = "StatisticConfigure";//TAG
    private static Gson gson;
    private static String appName;
    private static int deviceType;
    private static int formatVersion;
    private static String versionCode;
    /**
     * Set by uploadEvents and cleared in each of its callbacks; addDelayEvent only stores while it
     * is true, so a batch is not re-sent mid-flight.
     */
    private static boolean uploading;
    /**
     * Rebuilt on every init call from the shared database.
     */
    private static StatisticsDBHelper dbHelper;
    private static StatisticConfigure instance;
    private static Application application;
    /**
     * Wraps the network requests; created once from the Application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static StatisticModel model;
    /**
     * True after the last event came from addDelayEvent, false after addEvent; reInitDevice uses
     * it to choose the queue to resend.
     */
    private static boolean useDelayQueue;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * the periodic task runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Started activities minus stopped ones; a change from 0 to 1 marks the foreground and a
     * change from 1 to 0 the background.
     */
    private static int activeActivityCount = 0;
    /**
     * Compared with the size of the whole stored delay queue, so the 50th stored event sends all
     * 50 in one request.
     */
    public static final int batchSize = 50;//当延迟上传的数据达到指定数量就上传
    /**
     * 900000 ms is 15 minutes, the period between runs of periodicTask.
     */
    public static final long reportIntervalMs = 900000;//延迟上传的间隔时间
    /**
     * Together with lastCheckTime this throttles uploadLog, e.g. a call at t=7000 after one at
     * t=3000 is refused, while one at t=8000 proceeds.
     */
    private static long lastUploadTime;//最近一次上传的时间
    private static long lastCheckTime;//最近一次检查的时间
    public static long minUploadIntervalMs = 5000;//两次请求之间最小的间隔时间
    //判断是否允许上传日志数据
    static boolean enabled;
    /**
     * Resends stored events and logs, then reschedules itself, so once started it keeps running
     * every 15 minutes.
     */
    private static Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            try {
                StatisticConfigure.uploadFailReport();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted after the try/catch so a failing upload never stops the loop.
            handler.postDelayed(this, reportIntervalMs);
        }
    };

    /**
     * Each call rebuilds dbHelper, sets appKey and reruns device init and the leftover-step check,
     * but the instance is built and the periodic task first posted only once, 10 s after the first
     * call.
     */
    public static StatisticConfigure init(final Application con, String key) {
        // Created before the constructor runs, because the constructor may send an openApp event
        // whose failure path writes to the database.
        dbHelper=new StatisticsDBHelper(DBHelper.getDatabase(con));
        if (instance == null) {
            instance = new StatisticConfigure(con);
            handler.postDelayed(periodicTask, 10000);

        }
        // Set before initAppByDevices, which puts it in the payload.
        appKey=key;
        initAppByDevices();//初始化
        // Relies on the dbHelper built above.
        getFailUploadModel();//上报未上传的模块数据
        return instance;
    }



    /**
     * Runs once, from the first init call; it fills the shared static fields before any event
     * method uses them.
     */
    private StatisticConfigure(Application con) {
        application = con;
        model = new StatisticModel(con);
        gson = new Gson();
        //获取包管理器
        PackageManager packageManager = con.getPackageManager();
        //获取包信息
        try {
            packageInfo = packageManager.getPackageInfo(con.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both numbers are sent unchanged: deviceType in the init payload and formatVersion in
        // every event's content.
        deviceType = 1;
        formatVersion = 2;
        versionCode = packageInfo.versionCode+"";
        // The label is read through its resource id, so appName is the app's display name from
        // resources.
        int lableRes = packageInfo.applicationInfo.labelRes;
        //获取名称
        appName = con.getResources().getString(lableRes);

        Log.d("STATISTICS_TAG", "StatisticConfigure appname=" + appName);
        // An empty result means this is the first launch with the library.
        String user_id = ToolUtils.getString(application, "UUID_KEY", "");

        //如果uuid没有生成过，这里就生成uuid，并保存在sp 中
        if (user_id.equals("")) {
            // First launch: a new 16-character id is saved and no openApp event is sent; on later
            // launches onAppOpen reports the open, and addEvent drops it unless setEnabled(true)
            // came before init.
            ToolUtils.putString(application, "UUID_KEY", ToolUtils.randomString(16));
        }else {
            onAppOpen();
        }
        // Registered after onAppOpen, so the open is reported before any foreground event.
        registerLifecycle();//注册生命周期回调
    }

    /**
     * 获取账号的状态是否允许上传，上传那些数据
     */
    public static void initAppByDevices() {
        // Returns early while ToolUtils.isInitExpired says the stored init data is still fresh;
        // otherwise it posts device info and, on a success result, stores the status, device data
        // and allowed-level list that addEvent and addDelayEvent filter against.
        try {
            String uuid = ToolUtils.getString(application, "UUID_KEY", "");
            if (!ToolUtils.isInitExpired(application)) {
                LogUtils.info("STATISTICS_TAG", "StatisticConfigureinitAppByDevices  还没过期不用执行");
                return;
            }

            // The same payload as reInitDevice builds.
            InitDeviceBean initDeviceBean = new InitDeviceBean("android", versionCode, appName, Build.VERSION.RELEASE, Build.MODEL, uuid, deviceType, sdkVersion,appKey);
            String json = gson.toJson(initDeviceBean);
            LogUtils.info("STATISTICS_TAG", "StatisticConfigurejsonjson=" + json);
            // onError is empty, so on a failed request the previously saved levels and
            // reportingAllowed stay in force.
            model.initDevice(appName, json, uuid, new OnUpDeviceListener() {
                @Override
                public void onError(String errorMsg) {

                }

                @Override
                public void onSuccess(DeviceBackData deviceBackData) {
                    try {

                        //返回的状态
                        if (deviceBackData != null && deviceBackData.getResult() != null && deviceBackData.getResult().contains("success")) {
                            //返回的数据
                            DeviceBackData.ApiBean.DataBean dataBean = deviceBackData.getApi().getData();

                            if (dataBean != null) {
                                //参数保存在sp 中
                                reportingAllowed = dataBean.getStatus()==1;
                                ToolUtils.saveDeviceData(application, deviceBackData.getApi().getData());

                                if (dataBean.getAppLevel() != null) {

                                    // appLevel is a JSON string array such as ["ERROR","INFO"]; an
                                    // event passes only if its level is in this saved list.
                                    List<String> levels = gson.fromJson(dataBean.getAppLevel(), new TypeToken<List<String>>() {
                                    }.getType());

                                    LogUtils.info("STATISTICS_TAG", "StatisticConfiguredataBean.getAppLevel()=" + dataBean.getAppLevel());

                                    ToolUtils.saveAppLevels(application, levels);//将需要上传的模块保存在sp 中
                                } else {
                                    // Without appLevel the previously saved level list is kept.
                                    LogUtils.info("STATISTICS_TAG", "StatisticConfigure云端没有返回applevel");
                                }

                            }

                        }
                    } catch (Exception e) {
                        // A parse or save failure is only logged; reportingAllowed may already
                        // have changed by then.
                        LogUtils.debug("STATISTICS_TAG", "StatisticConfiguree=" + e);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录直连的步骤
     *
     * @param model 存入数据库
     */
    public static void addDirectLinkAction(ActionMoudleBean model) {
        // While disabled no step is stored and no observer changes.
        if (!enabled) {
            return;
        }
        // Every step is stored before its action is examined.
        dbHelper.insertActionModule(model);
        // Starting a new direct link discards steps and observers left over from an earlier
        // attempt, then keeps its own start step.
        if (model.getAction().equals("startConnectDirect")) {
            unregisterObservers();
            clearConnectData();
            dbHelper.insertActionModule(model);
            registerForeOrBackObserver();
        } else if (model.getAction().equals("connectAP")) {
            // connectAP registers the observer under the "DIRECTLINK" key; steps already stored
            // are kept.
            registerDirectLinkObserver();
        }else if(model.getAction().equals("cancelConnectDirect")){
            // Cancelling removes every registered observer but leaves the stored steps in the
            // database.
            unregisterObservers();
        }else if(model.getLevel().equals("ERROR")){
            addEvent("ERROR","DirectLinkFail", null);
        }
    }

    /**
     * 记录蓝牙连接的步骤
     *
     * @param model 存入数据库
     */
    public static void addBLEConnectAction(BLEConnectModel model) {
        // While disabled no BLE step is stored.
        if (!enabled) {
            return;
        }
        dbHelper.insertBleModel(model);
        // Starting a new BLE search discards stored steps and observers from an earlier attempt,
        // then keeps its own start step.
        if (model.getAction().equals("startSearch")) {
            // Clearing happens after the first insert, so the start step is written twice: once
            // before the clear and once after, leaving only the second copy.
            clearConnectData();//清空数据库的连接数据
            dbHelper.insertBleModel(model);
            unregisterObservers();//取消观察者
            // The observer is registered under the "BLECONNECT" key, after all earlier observers
            // were cleared.
            registerBLEObserver();//注册蓝牙观察者
        } else if (model.getAction().equals("cancelBLEConnect")) {
            unregisterObservers();
        }else if(model.getLevel().equals("ERROR")){
            // addEvent turns the stored steps into a BLEConnectFail event and clears the table.
            addEvent("ERROR","BLEConnectFail", null);
        }
    }

    /**
     * Hands the message to the shared StatisticObservable, whose observers are the ones registered
     * by the connect-step methods.
     */
    public static void postMessage(MessageStatistic statistic) {
        StatisticObservable.getInstance().notifyStatistic(statistic);
    }


    /**
     * Repeats device init with no expiry check, then resends stored events from the database: the
     * whole delay queue as one batch when useDelayQueue is set, otherwise the stored now events.
     */
    public static void reInitDevice(final Object retry) {
        try {
            String uuid = ToolUtils.getString(application, "UUID_KEY", "");
            InitDeviceBean initDeviceBean = new InitDeviceBean("android", versionCode, appName, Build.VERSION.RELEASE, Build.MODEL, uuid, deviceType, sdkVersion,appKey);
            String json = gson.toJson(initDeviceBean);

            model.initDevice(appName, json, uuid, new OnUpDeviceListener() {
                @Override
                public void onError(String errorMsg) {

                }

                @Override
                public void onSuccess(DeviceBackData deviceBackData) {
                    try {
                        if (deviceBackData != null && deviceBackData.getResult() != null && deviceBackData.getResult().contains("success")) {

                            //返回的数据
                            DeviceBackData.ApiBean.DataBean dataBean = deviceBackData.getApi().getData();
                            if (dataBean != null) {
                                // Updates reportingAllowed the same way initAppByDevices does.
                                reportingAllowed = dataBean.getStatus() == 1;
                                ToolUtils.saveDeviceData(application, deviceBackData.getApi().getData());//将获取到的数据存入本地

                                //如果sdk内时延时上传，就去数据库里获取延迟上传的数据，否则的话状态未now
                                List<LocalEventData> localEventDatas;
                                // useDelayQueue reflects whichever of addEvent or addDelayEvent
                                // ran last, not where the expired event came from.
                                if (useDelayQueue){
                                    localEventDatas = dbHelper.getLocalEvents(delayType);

                                }else{
                                    localEventDatas = dbHelper.getLocalEvents(nowType);
                                    // Two or more now events go as one batch; exactly one goes
                                    // through uploadEvent; none means nothing is sent.
                                    if (localEventDatas.size() > 1){
                                        uploadEvents(localEventDatas);

                                    }else if (localEventDatas.size()==1){
                                        uploadEvent(localEventDatas.get(0));

                                    }
                                    // The now branch returns here, so the batch step below serves
                                    // only the delay queue.
                                    return;
                                }
                                if (localEventDatas.size() > 0) {
                                    uploadEvents(localEventDatas);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 云端返回的applevel 写进sp 中。
     *
     * @param levels
     */
    public static void saveAppLevel(String levels) {
        // Stores the raw level string; does nothing while disabled.
        if (!enabled) {
            return;
        }
        ToolUtils.saveAppLevel(application, levels);

    }

    /**
     * 记录延迟上传的事件
     */
    public static void addDelayEvent(final String level, final String action, final Map<String, String> dataMap) {
        // Stored events are only sent in batches, by the size check below or by the periodic task.
        if (!enabled) {
            return;
        }
        try {
            String user_id = ToolUtils.getString(application, "UUID_KEY", "");
            // Checked before the level filter, so a blocked status drops events whatever their
            // level.
            if (!reportingAllowed) {
                return;
            }
            List<String> levels= ToolUtils.getAppLevels(application);

            // A null list means no levels were ever saved, and the event is dropped.
            if (levels == null) {

                Log.d("STATISTICS_TAG", "StatisticConfigure找不到对应的level");

                return;
            }
            if (!levels.contains(level)) {
                return;
            }
            // Marks the delay queue as the one reInitDevice should resend after an expired
            // session.
            useDelayQueue = true;
            LocalEventData localEventData = new LocalEventData();
            // Unlike addEvent, the content carries no level, module or deviceUid fields.
            Map<String, Object> contentmap = new HashMap<>();
            contentmap.put("formatVersion", formatVersion + "");
            contentmap.put("uuid", user_id);
            contentmap.put("origin", "android");
            contentmap.put("currentTime", ToolUtils.getCurrentTime());
            contentmap.put("action", action);
            if (dataMap != null) {
                // data is omitted entirely when dataMap is null.
                contentmap.put("data", dataMap);
            }
            localEventData.setContent(gson.toJson(contentmap));
            localEventData.setReport_type("delay");
            // The millisecond timestamp string is the key used to delete the row after a
            // successful upload.
            localEventData.setReport_date(System.currentTimeMillis()+"");

            //存入数据库的上传队列
            dbHelper.insertLocalEvent(localEventData);
            // While a batch is in flight the event is only stored; e.g. with 49 stored, this
            // insert makes 50 and sends all of them.
            if (!uploading) {

                List<LocalEventData> localEventDatas = dbHelper.getLocalEvents("delay");
                if (localEventDatas.size() >= batchSize) {
                    uploadEvents(localEventDatas);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将内容发送到服务器，成功后删除数据库中的记录
     *
     * @param localEventDatas
     */
    public static void uploadEvents(final List<LocalEventData> localEventDatas) {
        // Rows are removed only on success; after an error or an expired session they stay in the
        // database for the periodic task or reInitDevice.
        uploading = true;
        // Only content strings are sent; report_date stays in the local objects for deletion.
        List<String> strings = getContents(localEventDatas);//清出Report_date 留下内容
        if (model != null) {
            model.upEvents(strings, new OnUpEventsListener() {

                @Override
                public void onError(String errorMsg) {
                    LogUtils.info("STATISTICS_TAG", "StatisticConfigureerrorMsg=" + errorMsg);
                    uploading = false;
                }

                @Override
                public void onExpire(List<String> retry) {

                    // reInitDevice refreshes the session and reads events again from the database,
                    // where these rows still are.
                    reInitDevice(retry);
                    uploading = false;
                }

                @Override
                public void onSuccess(EventBackData eventBackData) {
                    LogUtils.info("STATISTICS_TAG", "StatisticConfigure success");

                    //删除已上传的记录
                    for (LocalEventData localEventData : localEventDatas) {
                        LogUtils.info("KKLLKKL", "localEventData.getReport_date()2=" + localEventData.getReport_date() + "content2=" + localEventData.getContent());
                        dbHelper.deleteEventsByDate(localEventData.getReport_date());
                    }
                    uploading = false;
                }
            });
        }
    }

    /**
     * 加密压缩日志文件并上传到s3
     *
     * @param listener 回调
     */
    public static void uploadLog(final Map<String, String> map, final OnUpLoadLogListener listener) {

        // lastUploadTime is updated before the parameters are checked, so a call refused for a
        // missing map or type still starts a new 5 s window.
        long now = System.currentTimeMillis();
        lastCheckTime = now;
        final Exception exception;
        if (lastUploadTime == 0 || (lastCheckTime - lastUploadTime) >= minUploadIntervalMs) {
            lastUploadTime = now;
            Log.d("STATISTICS_TAG", "StatisticConfigure开始上传了");
            if (map == null) {
                exception = new Exception("上传参数不能为空");
                listener.onFaile(exception);
                return;
            }
            if (map.get("logType") == null) {
                exception = new Exception("日志类型不能为空");
                listener.onFaile(exception);
                return;
            } else {
                // Only app_crash logs are refused while disabled; every other log type still
                // uploads.
                if (!enabled && map.get("logType").equals("app_crash")) {
                    exception = new Exception("目前关闭了app_crash日志的上传");
                    listener.onFaile(exception);
                    return;
                }


            }
        } else {
            exception = new Exception("两次间隔时间过短不执行了");
            listener.onFaile(exception);
            return;
        }

        try {

            final UploadLogData uploadLogData = new UploadLogData();
            // The id is a random value from 1 to 65535 as hex, e.g. 4096 gives "1000"; it is added
            // before serializing so it reaches the content, the e-mail metadata and the success
            // result.
            map.put("confirmationID", Integer.toHexString((int) (Math.random() * 65535 + 1)));
            uploadLogData.setContent(gson.toJson(map));


            // Checked after the content was serialized, so FILE_PATH is part of the content sent
            // to the server.
            if (map.get("FILE_PATH") == null || map.get("FILE_PATH").equals("")) {
                listener.onFaile(new Exception("上传文件路径不能为空！"));
                return;
            }


            // The millisecond timestamp gives each call its own work folder:
            // BASE_DIR/appName/S3Logs/uuid/logType/time/, using the uuid from the caller's map.
            String workDir = Constants.BASE_DIR + File.separator + StatisticConfigure.appName +
                    File.separator + "S3Logs" + File.separator + map.get("uuid")
                    + File.separator + map.get("logType") + File.separator + System.currentTimeMillis() + File.separator;

            // The zip lives beside the encrypt folder, not inside it, so zipping that folder does
            // not pick up the archive.
            final String zipPath = workDir + "zip" + File.separator + "log.zip";
            final String encryptDir = workDir + "encrypt" + File.separator;

            final String encryptPath;

            // Crash files are copied into a "Crash" subfolder. The zip below always takes the
            // whole encrypt folder, so the subfolder ends up inside the archive.
            if (map.get("logType").equals("app_crash")) {
                encryptPath = encryptDir + "Crash" + File.separator;
            } else {
                encryptPath = encryptDir;
            }

            // copyFiles reports failure as false, which ends the call with the copy-failed error.
            if (ToolUtils.copyFiles(map.get("FILE_PATH"), encryptPath)) {
                StatisticsAESHelper aesHelper = new StatisticsAESHelper();
                try {
                    // Encryption runs on the calling thread; a failure ends the call before any
                    // zip or upload.
                    aesHelper.encryptPath(encryptPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFaile(new Exception("文件加密失败"));
                    return;
                }

                // Zipping and the upload request run on a new thread, so listener callbacks may
                // arrive off the caller's thread.
                Runnable uploadLogFileRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The zip path is stored in uploadLogData only after zipping succeeds;
                            // uploadLogFile reads the file from it.
                            if (ToolUtils.zipFolder(encryptDir, zipPath)) {
                                uploadLogData.setUpload_file_path(zipPath);
                                uploadLogFile(uploadLogData, listener, 0);//开始上传上传
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onFaile(new Exception("文件压缩失败1"));
                            return;
                        }

                    }
                };
                new Thread(uploadLogFileRunnable).start();
            } else {
                listener.onFaile(new Exception("文件复制失败"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFaile(e);
        }


    }


    /**
     * Gets upload details for the stored content, builds an S3 client from the returned temporary
     * credentials and the saved endpoint, and uploads the zip; restart is 0 for a first attempt
     * and 1 for the single automatic retry, which never attaches e-mail metadata.
     */
    public static void uploadLogFile(final UploadLogData uploadLogData, final OnUpLoadLogListener listener, final int restart) {

        // The stored UUID is sent with the request even when the content holds a different uuid.
        String uuid = ToolUtils.getString(application, "UUID_KEY", "");

        if (model != null) {

            if (appName == null) {
                appName = "unknow";
            }
            // A null reply or one without api ends silently, with no listener call.
            model.getUpLoadMessage(appName, uploadLogData.getContent(), uuid, new OnGetUpLoadMessageListener() {

                @Override
                public void onSuccess(final UpLoadMessage upLoadMessage) {

                    if (upLoadMessage != null && upLoadMessage.getApi() != null) {
                        try {

                            BasicSessionCredentials credentials = new BasicSessionCredentials(upLoadMessage.getApi().getData().getAccessKeyId(), upLoadMessage.getApi().getData().getSecretAccessKey(), upLoadMessage.getApi().getData().getSessionToken());
                            AmazonS3Client s3 = new AmazonS3Client(credentials);
                            // The endpoint comes from preferences under the Constants.s3Endpoint
                            // key; an empty default is used when nothing was saved.
                            s3.setEndpoint(ToolUtils.getString(application, Constants.s3Endpoint, ""));
                            TransferUtility transferUtility = new TransferUtility(s3, application);

                            final File file = new File(uploadLogData.getUpload_file_path());

                            LogUtils.debug("STATISTICS_TAG", "StatisticConfigure----file.exists()----" + file.exists());
                            LogUtils.debug("STATISTICS_TAG", "StatisticConfigure----getUpload_file_path----" + uploadLogData.getUpload_file_path());
                            // A missing zip is reported as result 0 for the returned file key, and
                            // the record is not saved for retry.
                            if (!file.exists() || !file.isFile()) {
                                if (listener != null) {
                                    listener.onFaile(new Exception("log文件找不到"));
                                }
                                reportUploadResult("0", upLoadMessage.getApi().getData().getFileKey());
                                return;
                            }
                            LogUtils.debug("STATISTICS_TAG", "StatisticConfigure----getUpload_file_path----" + uploadLogData.getUpload_file_path());
                            // The content is parsed back into a map to read EMAIL_MSG and
                            // confirmationID.
                            final Map<String, String> map = gson.fromJson(uploadLogData.getContent(), new TypeToken<Map<String, String>>() {
                            }.getType());

                            TransferObserver transferObserver;
                            // E-mail metadata is attached only when EMAIL_MSG is present and this
                            // is a first attempt.
                            if (map.get("EMAIL_MSG") == null || restart == 1) {
                                transferObserver = transferUtility.upload(upLoadMessage.getApi().getData().getBucket(), upLoadMessage.getApi().getData().getFileKey(), file);
                            } else {
                                try {

                                    ObjectMetadata metadata = buildMetadata(upLoadMessage, map.get("confirmationID"), map.get("EMAIL_MSG"));

                                    transferObserver = transferUtility.upload(upLoadMessage.getApi().getData().getBucket(), upLoadMessage.getApi().getData().getFileKey(), file, metadata);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onFaile(new Exception("邮件内容格式有问题"));
                                    }
                                    transferObserver = transferUtility.upload(upLoadMessage.getApi().getData().getBucket(), upLoadMessage.getApi().getData().getFileKey(), file);
                                }
                            }

                            LogUtils.debug("STATISTICS_TAG", "StatisticConfigure----file----" + uploadLogData.getUpload_file_path());

                            transferObserver.setTransferListener(new TransferListener() {

                                @Override
                                public void onStateChanged(int id, TransferState state) {


                                    LogUtils.debug("STATISTICS_TAG", "StatisticConfigure--onStateChanged---state--" + state);
                                    // On completion the result 1 is reported, the local zip
                                    // deleted and any saved record for this path removed.
                                    if (TransferState.COMPLETED == state) {
                                        reportUploadResult("1", upLoadMessage.getApi().getData().getFileKey());

                                        //删除文件
                                        file.delete();
                                        //清除保存的log记录
                                        dbHelper.deleteUploadLog(uploadLogData.getUpload_file_path());

                                        Map<String, String> resultMap = new HashMap<>();

                                        // The confirmationID comes from the content map, so the
                                        // caller gets the id created in uploadLog.
                                        resultMap.put("confirmationID", "" + map.get("confirmationID"));
                                        resultMap.put("downloadUrl", upLoadMessage.getApi().getData().getDownloadUrl());

                                        if (listener != null) {
                                            listener.onSuccess(resultMap);
                                        }

                                    } else if (TransferState.FAILED == state) {
                                        if (listener != null) {
                                            listener.onFaile(new Exception("log文件上传失败failed"));
                                        }
                                        reportUploadResult("0", upLoadMessage.getApi().getData().getFileKey());

                                        //保存到数据库
                                        dbHelper.saveUploadLog(uploadLogData);
                                        if (restart != 1) {
                                            uploadLogFile(uploadLogData, listener, 1);
                                        }
                                    }
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    ex.printStackTrace();
                                    if (listener != null) {
                                        listener.onFaile(ex);
                                    }
                                    reportUploadResult("0", upLoadMessage.getApi().getData().getFileKey());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFaile(e);
                            }
                        }
                    }
                }

                @Override
                public void onFaile(Exception exception) {

                    if (listener != null) {
                        listener.onFaile(exception);
                    }

                }
            });
        }

    }


    /**
     * 根据邮件内容生成上传的元数据
     *
     * @param confirmationId 十六进制形式的confirmationID
     * @return
     */
    private static ObjectMetadata buildMetadata(UpLoadMessage upLoadMessage, String confirmationId, String email_msg) {


        // metadataKeys is read by position: index 0 names the content key, 1 the subject key and 2
        // the recipients key.
        try {
            Map<String, String> userMetadata = new HashMap<String, String>();
            ObjectMetadata metadata = new ObjectMetadata();
            String contentKey = upLoadMessage.getApi().getData().getMetadataKeys().get(0);
            String subjectKey = upLoadMessage.getApi().getData().getMetadataKeys().get(1);
            String receiversKey = upLoadMessage.getApi().getData().getMetadataKeys().get(2);
            // The "json=" prefix is removed so the rest parses as an EmailMsg.
            String content = email_msg.replace("json=", "");
            EmailMsg emailMsg = gson.fromJson(content, EmailMsg.class);
            for (int v = 0; v < emailMsg.getParameter().size(); v++) {
                EmailMsg.ParameterBean parameterBean = emailMsg.getParameter().get(v);
                if (parameterBean.getName().equals("content")) {
                    // The body becomes "ConfirmationID:<id>", a blank line, the caller's text,
                    // then "DownloadUri:" followed by the literal text |downloadUrl|, all Base64
                    // without line breaks.
                    userMetadata.put(contentKey, Base64.encodeToString(("ConfirmationID:" + confirmationId + "\n\n" + parameterBean.getValue() + "\n\n" + "\nDownloadUri:" + "|downloadUrl|").getBytes(), Base64.NO_WRAP));
                }

                if (parameterBean.getName().equals("subject")) {
                    userMetadata.put(subjectKey, Base64.encodeToString(parameterBean.getValue().getBytes(), Base64.NO_WRAP));
                }
                if (parameterBean.getName().equals("recipients")) {
                    // An empty recipients value adds no recipients entry.
                    if (!parameterBean.getValue().equals("")) {
                        userMetadata.put(receiversKey, Base64.encodeToString(parameterBean.getValue().getBytes(), Base64.NO_WRAP));
                    }
                }
            }
            metadata.setUserMetadata(userMetadata);
            return metadata;

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 提取出内容
     *
     * @param eventDatas
     * @return
     */
    private static List<String> getContents(List<LocalEventData> eventDatas) {

        // Keeps list order, so the contents line up with the rows deleted after success.
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < eventDatas.size(); i++) {
            contents.add(eventDatas.get(i).getContent());
        }
        return contents;
    }

    /**
     * 上传数据库中未上传的事件和日志
     */
    public static void uploadFailReport() {
        // Called by periodicTask; while disabled nothing stored is resent.
        if (!enabled) {
            return;
        }
        LogUtils.info("STATISTICS_TAG", "StatisticConfiguregetFaliReport");

        List<LocalEventData> noweventDatas = dbHelper.getLocalEvents("now");
        List<LocalEventData> delayneventDatas = dbHelper.getLocalEvents("delay");
        List<UploadLogData> uploadLogDatas = dbHelper.getUploadLogs();
        // Now and delay events go as two separate batches; the uploading flag is not checked here.
        if (noweventDatas.size() > 0) {

            uploadEvents(noweventDatas);
        }
        //获取到入库patch上传的数据

        if (delayneventDatas.size() > 0) {
            uploadEvents(delayneventDatas);
        }
        // Stored logs are retried with no listener, so their outcome shows only in the result
        // events and database changes.
        for (int i = 0; i < uploadLogDatas.size(); i++) {
            uploadLogFile(uploadLogDatas.get(i), null, 0);
        }

    }

    /**
     * Immediate events are not stored before sending. They are saved only if the request fails or
     * the session has expired, so the periodic task or reInitDevice can send them again.
     */
    private static void uploadEvent(final LocalEventData localEventData) {

        if (model != null) {
            // The content goes as a single request; only the failure paths write to the database.
            model.upEvent(localEventData.getContent(), new OnUpEventListener() {
                @Override
                public void onError(String errorMsg) {

                    // A failed send is stored so the periodic task retries it in the now batch.
                    dbHelper.insertLocalEvent(localEventData);
                    LogUtils.info("STATISTICS_TAG", "StatisticConfigure error");

                }

                @Override
                public void onExpire(String retry) {
                    // The event is saved first: reInitDevice resends only what is in the database.
                    dbHelper.insertLocalEvent(localEventData);
                    reInitDevice(retry);

                }

                // On success any stored row with this report_date is removed, which covers events
                // resent from the database by reInitDevice.
                @Override
                public void onSuccess(EventBackData eventBackData) {
                    //删除已上传的记录

                    dbHelper.deleteEventsByDate(localEventData.getReport_date());
                    LogUtils.info("STATISTICS_TAG", "StatisticConfigure success");

                }
            });
        }
    }


    /**
     * 上传日志---上传结果
     * fileKey
     *
     * @param result 0:表示失败，1：表示成功
     */
    private static void reportUploadResult(String result, String fileKey) {

        // Without a file key no result event is sent.
        if (fileKey == null) {
            return;
        }
        String uuid = ToolUtils.getString(application, "UUID_KEY", "");

        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("fileKey", fileKey);
        map.put("result", result);
        // Sent as an INFO event, so it is dropped unless INFO is among the allowed levels.
        addEvent("INFO", "uploadLog", map);
    }


    /**
     * 立即上传的事件
     *
     * @param actionId 事件名称
     */
    public static void addEvent(String level,String actionId, Map<String, String> dataMap) {

        // While disabled the event is dropped and nothing is stored.
        if (!enabled) {
            return;
        }
        try {

            if (!reportingAllowed) {
                return;
            }
            // e.g. with saved levels ["ERROR","INFO"], an ERROR or INFO event continues and a
            // WARNING event is dropped.
            List<String> levels = ToolUtils.getAppLevels(application);
            if (levels == null) {

                Log.d("STATISTICS_TAG", "StatisticConfigure获取不到对应的level");

                return;
            }
            Log.d("STATISTICS_TAG", "StatisticConfigureneedloads.size=" + levels.size());
            if (!levels.contains(level)) {
                return;
            }

            LocalEventData localEventData = new LocalEventData();
            // Marks the now queue as the one reInitDevice should resend after an expired session.
            useDelayQueue = false;
            Map<String, Object> contentmap = new HashMap<>();
            contentmap.put("formatVersion", formatVersion + "");
            String uuid = ToolUtils.getString(application, "UUID_KEY", "");
            contentmap.put("uuid", uuid);
            contentmap.put("origin", "android");
            contentmap.put("currentTime", ToolUtils.getCurrentTime());
            contentmap.put("action", actionId);
            // Set from the caller but may be raised to WARNING below for BLE results.
            contentmap.put("level",level);

            // BLE results carry every stored step as the payload, the latest module and the device
            // uid; the steps are cleared before the upload, so a failed send keeps them only
            // inside the stored event.
            if (actionId.equals("BLEConnectSuccess") || actionId.equals("BLEConnectFail")) {
                List<BLEConnectModel> noUpLoadModels = dbHelper.getBleModels();

                List<String> stepLevels = dbHelper.getBleModelLevels();
                Map<String,Object> moduleData=new HashMap<>();
                moduleData.put("payload",noUpLoadModels);
                String latestModule = dbHelper.getLatestBleModule();
                // Any WARNING among the stored steps reports the whole result as WARNING, e.g. an
                // ERROR fail event with one WARNING step goes out as WARNING.
                if (stepLevels.contains("WARNING")){
                    contentmap.put("level","WARNING");//warning
                }


                contentmap.put("module",latestModule);
                contentmap.put("deviceUid",ToolUtils.getDeviceUid(application));
                contentmap.put("data",moduleData);
                dbHelper.clearBleModels();

            } else if (actionId.equals("DirectLinkSuccess") || actionId.equals("DirectLinkFail")) {

                // A direct-link result ends the attempt, so every observer is removed before its
                // steps are bundled and cleared.
                unregisterObservers();
                List<ActionMoudleBean> noUpLoadModels = dbHelper.getActionModules();
                Map<String,Object> moduleData=new HashMap<>();
                moduleData.put("payload",noUpLoadModels);
                String latestModule= dbHelper.getLatestActionModule();
                String  deiviceId= ToolUtils.getDeviceUid(application);
                contentmap.put("module",latestModule);
                contentmap.put("deviceUid",deiviceId);
                contentmap.put("data",moduleData);
                dbHelper.clearActionModules();
            } else {
                contentmap.put("module","");
                String deiviceId="";
                // For other events, deviceUid comes from the "deviceID" entry in dataMap, or is
                // "" when there is none.
                if (dataMap != null) {
                    contentmap.put("data", dataMap);
                    if (dataMap.containsKey("deviceID")){
                        deiviceId=""+dataMap.get("deviceID");
                    }
                }
                contentmap.put("deviceUid",deiviceId);
            }

            localEventData.setContent(gson.toJson(contentmap));//设置内容
            // The event is sent at once; uploadEvent stores it only if the send fails or the
            // session has expired.
            localEventData.setReport_type("now");
            localEventData.setReport_date(System.currentTimeMillis()+"");
            uploadEvent(localEventData);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 直连注册观察者
     */

    public static void registerDirectLinkObserver() {
        // Each call registers a new DirectLinkObserver under the same key; unregisterObservers
        // removes it.
        StatisticObservable.getInstance().registerObserver("DIRECTLINK",new DirectLinkObserver());
    }


    /**
     * 取消观察者
     */
    public static void unregisterObservers() {

        // Removes observers under every key, BLE and direct link alike.
        StatisticObservable.getInstance().clearObservers();


    }

    /**
     * Can be called before init; the flag is static and read by every entry point.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * 注册生命周期回调
     */
    private void registerLifecycle() {
        // Counting starts at 0 when the callbacks are registered.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                    // Only the start that takes the count from 0 reports foreground; later starts
                    // just add to the count.
                    if (activeActivityCount == 0) {
                        Log.d("STATISTICS_TAG", "StatisticConfigureapp进入前台了");

                        onAppForeground();
                    }

                    activeActivityCount++;

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // When the count returns to 0 the app is treated as backgrounded.
                    activeActivityCount--;
                    if (activeActivityCount == 0 && instance != null) {
                        instance.onAppBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * app打开时通知观察者并上报
     */
    private void onAppOpen() {
        // Observers registered under the matching key receive the message before the openApp event
        // is sent.
        MessageStatistic message = new MessageStatistic();
        message.setKey("DIRECTLINK_FORE");
        StatisticObservable.getInstance().notifyStatistic(message);
        addEvent("INFO","openApp", null);
    }

    private void onAppBackground() {
        // Observers get the background message first, then a backgroundApp event is sent.
        MessageStatistic message = new MessageStatistic();
        message.setKey("DIRECTLINK_BACK");
        StatisticObservable.getInstance().notifyStatistic(message);
        addEvent("INFO","backgroundApp", null);

    }

    private void onAppForeground() {
        // Sent on every return from the background, including the first activity start after init.
        addEvent("INFO","foreground", null);
    }


    /**
     * app 进行切入时候--如果有数据库有未上传的数据，就上传
     */
    private static void getFailUploadModel() {

        // Stored steps at startup mean the previous run ended in the middle of a connection
        // attempt.
        if (!enabled) {
            return;
        }
        Log.d("STATISTICS_TAG", "StatisticConfiguregetFailUploadModel 执行了");

        List<BLEConnectModel> noUpLoadModels = dbHelper.getBleModels();
        if (noUpLoadModels != null && noUpLoadModels.size() > 0) {
            Log.d("STATISTICS_TAG", "StatisticConfiguregetFailUploadModel 存在未上传的model");

            // An ERROR appKill step makes addBLEConnectAction send a BLEConnectFail event with the
            // leftover steps; if addEvent filters it out, the steps stay in the database.
            BLEConnectModel model = new BLEConnectModel();
            model.setLevel("ERROR");
            model.setAction("appKill");
            model.setTime(ToolUtils.getCurrentTime());
            addBLEConnectAction(model);
        }

        List<ActionMoudleBean> directModels = dbHelper.getActionModules();
        if (directModels != null && directModels.size() > 0) {
            Log.d("STATISTICS_TAG", "StatisticConfiguregetFailUploadModel 存在未上传的model");
            // The same appKill step through addDirectLinkAction turns leftover direct-link steps
            // into a DirectLinkFail event.
            ActionMoudleBean model = new ActionMoudleBean();
            model.setLevel("ERROR");
            model.setAction("appKill");
            model.setTime(ToolUtils.getCurrentTime());
            addDirectLinkAction(model);
        }


    }


    /**
     * 清空数据库的连接数据
     */
    private static void clearConnectData() {
        // Both step tables are cleared together, whichever connection type is starting.
        if (dbHelper != null) {
            dbHelper.clearBleModels();
            dbHelper.clearActionModules();
        }
    }
    /**
     * 蓝牙--注册观察者
     */

    private static void registerBLEObserver() {

        // Each call registers a new BLEObserver under the "BLECONNECT" key.
        StatisticObservable.getInstance().registerObserver("BLECONNECT",new BLEObserver());

    }


    /**
     * app前台后台注册观察者
     */
    private static void registerForeOrBackObserver() {
        // Registered when a direct link starts, so the observer can react to the fore and back
        // messages that onAppOpen and onAppBackground post.
        StatisticObservable.getInstance().registerObserver("DIRECTLINK_FORE_OR_BACK",new DirectLinkForeOrBackObserver());
    }





}
