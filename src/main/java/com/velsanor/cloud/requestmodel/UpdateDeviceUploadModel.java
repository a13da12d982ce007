/*
 * Serializable request body for updating a device: activation code, name and uid as strings, with
 * plain getters and setters; unset fields stay null.
 */
package com.velsanor.cloud.requestmodel;

import java.io.Serializable;

public class UpdateDeviceUploadModel implements Serializable {
    private String activationCode;
    private String deviceName;
    private String deviceUid;

    public String getActivationCode() {
        return activationCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    /**
     * Stored as given, with no trimming or length check.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }
}
