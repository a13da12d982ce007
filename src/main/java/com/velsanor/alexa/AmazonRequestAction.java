package com.velsanor.alexa;

import com.android.wiimu.model.DeviceItem;
import com.velsanor.alexa.model.AmazonLoginInfo;
import com.velsanor.cloud.utils.GsonUtil;
import com.velsanor.utils.okhttp.HttpRequestUtils;
import com.velsanor.utils.okhttp.IOkHttpRequestCallback;
import com.velsanor.utils.okhttp.OkHttpResponseItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The speaker's Alexa commands on its HTTP API, http(s)://ip/httpapi.asp?command=...:
 * getUserInfo:ALEXA (JSON AmazonLoginInfo, msg "login" or "not login"), getAlexaProfile (JSON
 * AlexaProfileInfo), setAlexaAuthCode:code:redirectUrl (URL-encoded; "OK"), alexaLogout ("OK"),
 * getAlexaLanguage (the language) and setAlexaLanguage:language.
 */
public class AmazonRequestAction {

    public interface IAmazonLoginCallback {
        void onSuccess(AmazonLoginInfo loginInfo);

        void onFailed(int responseCode, Exception e);
    }

    static void command(DeviceItem device, String command, IOkHttpRequestCallback callback) {
        // The command is appended as is; only setCodeForSpeaker encodes a part of it.
        HttpRequestUtils.getForDevice(device).getAsync(HttpRequestUtils.buildBaseUrl(device) + command, callback);
    }

    /**
     * The speaker's login state with a service ("ALEXA"); a reply that is no login info fails with
     * its HTTP status.
     */
    public static void getUserInfo(DeviceItem device, String service, IAmazonLoginCallback callback) {
        command(device, "getUserInfo:" + service, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                OkHttpResponseItem response = (OkHttpResponseItem) o;
                // A body that is not an AmazonLoginInfo gives null and is reported with the HTTP
                // status.
                AmazonLoginInfo info = GsonUtil.fromJson(response.bodyText, AmazonLoginInfo.class);
                if (info == null) {
                    callback.onFailed(response.statusCode, new Exception("no login info: " + response.bodyText));
                } else {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(Exception e) {
                // -1: the request failed before any HTTP status came back.
                callback.onFailed(-1, e);
            }
        });
    }

    public static void getDeviceAlexaLanguage(DeviceItem device, IOkHttpRequestCallback callback) {
        command(device, "getAlexaLanguage", callback);
    }

    public static void setDeviceAlexaLanguage(DeviceItem device, String language, IOkHttpRequestCallback callback) {
        // The language goes into the URL unencoded, so it must not contain ':' or characters
        // reserved in URLs.
        command(device, "setAlexaLanguage:" + language, callback);
    }

    /**
     * Hands the LWA authorization code to the speaker, which fetches its own tokens; body "OK" means
     * it signed in.
     */
    public static void setCodeForSpeaker(DeviceItem device, String code, String redirectUrl, IOkHttpRequestCallback callback) {
        try {
            command(device, "setAlexaAuthCode:" + code + ":" + URLEncoder.encode(redirectUrl, "UTF-8"), callback);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
            callback.onError(e);
        }
    }
}
