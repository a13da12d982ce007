/*
 * Serializable holder for a user name, an access token, a refresh token and the raw
 * deviceResigerResponse string. Every field starts empty, never null.
 */
package com.android.wiimu.model.pda;

import com.velsanor.mqtt.NotProguard;

import java.io.Serializable;

@NotProguard
public class WiimuIOTAccountParam implements Serializable {

    //userinfo
    String userName = "";
    String accessToken = "";
    String refreshToken = "";
    /**
     * Kept as an unparsed string; nothing in this class reads structure out of it.
     */
    String deviceResigerResponse = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceResigerResponse() {
        return deviceResigerResponse;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceResigerResponse(String deviceResigerResponse) {
        this.deviceResigerResponse = deviceResigerResponse;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
