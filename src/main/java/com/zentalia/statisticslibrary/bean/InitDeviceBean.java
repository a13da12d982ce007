/*
 * Carries the device and app details of a registration request. All fields are set once by the
 * constructor and have no getters, so the object is only read by serialising it.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * Body of the device registration request, sent as JSON.
 */
public class InitDeviceBean {
    private String platform;
    private String versionCode;
    private String appName;
    private String osVersion;
    private String model;
    private String uuid;
    private int type;
    private String sdkVersion;
    private String appKey;

    /**
     * Arguments are stored as given, with no checks; null strings stay null.
     */
    public InitDeviceBean(String platform, String versionCode, String appName, String osVersion, String model, String uuid, int type, String sdkVersion, String appKey) {
        this.platform = platform;
        this.versionCode = versionCode;
        this.appName = appName;
        this.osVersion = osVersion;
        this.model = model;
        this.uuid = uuid;
        this.type = type;
        this.sdkVersion = sdkVersion;
        this.appKey = appKey;
    }
}
