/*
 * Shared constant values for the statistics library. They are the message keys that the observers
 * switch on, the level names stored with events, the SharedPreferences file and key names, fixed
 * service URLs and a storage root path.
 */
package com.zentalia.statisticslibrary.utils;

import android.os.Environment;

public class Constants {
    /**
     * Message keys; directLinkFore and directLinkBack are matched by BLEObserver and
     * DirectLinkForeOrBackObserver.
     */
    public final static String directLinkSuccess = "DirectLinkSuccess";
    public final static String directLinkFail = "DirectLinkFail";
    public final static String directLinkFore = "DIRECTLINK_FORE";
    public final static String directLinkBack = "DIRECTLINK_BACK";

    /**
     * Keys that DirectLinkObserver turns into direct-link actions.
     */
    public static final String bpSsdpFound = "BP_SSDPFound";
    public static final String bpMdnsFound = "BP_mDNSFound";
    public static final String bpGetStatusStart = "BP_getStatusStart";
    public static final String bpGetStatusRetry = "BP_getStatusRetry";
    public static final String bpGetStatusSuccess = "BP_getStatusSuccess";


    public final static String platform = "android";
    /**
     * Numeric connection type codes.
     */
    public final static int typeBle = 1;
    public final static int typeDirect = 2;
    /**
     * localConfig is the SharedPreferences file name that ListDataSave reads and writes.
     */
    public final static String eventConfig = "EVENT_CONFIG";
    public final static String localConfig = "LOCAL_CONFIG";
    public final static String uuidKey = "UUID_KEY";
    public final static String awsMsg = "AWS_MSG";
    public final static String optionDeviceUid = "OPTION_DEVICE_UID";
    public final static String needLevel = "NEED_LEVEL";
    public final static String sdkVersion = "SDK_VERSION";
    /**
     * Fixed service URLs.
     */
    public final static String deviceInfoUrl = "https://api.vendor.example/datav2/app/device/info";
    public final static String logUploadUrl = "https://api.vendor.example/datav2/log/upload";
    public final static String appConfigUrl = "https://cloudtest.vendor.example/config/appConfig";
    public final static String filePath = "FILE_PATH";
    public final static String emailMsg = "EMAIL_MSG";
    public final static String confirmationId = "confirmationID";
    public final static String downloadUrl = "downloadUrl";
    /**
     * Level strings stored in each event's level field; the observers here use infoLevel.
     */
    public final static String infoLevel = "INFO";
    public final static String debugLevel = "DEBUG";
    public final static String warningLevel = "WARNING";
    public final static String errorLevel = "ERROR";
    public final static String statisticsTag = "STATISTICS_TAG";
    /**
     * This is not a compile-time constant, so it is computed when the class is initialized, from
     * the device's external storage path at that moment. The string literals above are inlined by
     * the compiler wherever they are used.
     */
    public final static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final static String bleConnectSuccess = "BLEConnectSuccess";
    public final static String bleConnectFail = "BLEConnectFail";
    /** Root folder of the log upload's work files. */
    public final static String BASE_DIR = externalStorageDir;
    /** Setting (LOCAL_CONFIG preference) with the statistics server's base URL. */
    public final static String serverUrl = "STATISTICS_SERVER_URL";
    /** Setting (LOCAL_CONFIG preference) with the S3 endpoint the log upload goes to. */
    public final static String s3Endpoint = "STATISTICS_S3_ENDPOINT";
    /** Setting (LOCAL_CONFIG preference) with the app's key that the app starts the library with. */
    public final static String appKey = "STATISTICS_APP_KEY";

}
