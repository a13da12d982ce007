package com.velsanor.alexa;

import android.content.Context;
import android.text.TextUtils;

import com.android.wiimu.model.DeviceItem;
import com.velsanor.alexa.model.AlexaProfileInfo;
import com.velsanor.cloud.utils.GsonUtil;
import com.velsanor.utils.okhttp.IOkHttpRequestCallback;
import com.velsanor.utils.okhttp.OkHttpResponseItem;

/**
 * Alexa account of one speaker on the LAN (see AmazonRequestAction for the commands). Holds the
 * context and speaker of the current login until cleanContext.
 */
public class AlexaServiceManager {
    private static AlexaServiceManager instance;

    private Context context;
    private DeviceItem deviceItem;

    private AlexaServiceManager() {
    }

    /**
     * Every call replaces the context and speaker, so the last caller wins for all holders of this
     * instance.
     */
    public static synchronized AlexaServiceManager getInstance(Context context, DeviceItem deviceItem) {
        if (instance == null) {
            instance = new AlexaServiceManager();
        }
        instance.context = context;
        instance.deviceItem = deviceItem;
        return instance;
    }

    /** Drops the held context (often an Activity) and speaker. */
    public static synchronized void cleanContext() {
        // Only the next getInstance builds a fresh instance; a caller still holding the old one
        // keeps its context and speaker.
        instance = null;
    }

    /**
     * Reads the speaker's Alexa profile; onSuccess gets it when name, dsn, url, client_id and
     * client_secert are all set, and null otherwise.
     */
    public void loginAccount(IOkHttpRequestCallback callback) {
        // noDevice has already reported the error, so this just stops.
        if (noDevice(callback)) return;
        AmazonRequestAction.command(deviceItem, "getAlexaProfile", new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // A body that is not JSON parses to null and ends up as onSuccess(null), not
                // onError.
                AlexaProfileInfo profile = GsonUtil.fromJson(((OkHttpResponseItem) o).bodyText, AlexaProfileInfo.class);
                boolean complete = profile != null && !TextUtils.isEmpty(profile.name) && !TextUtils.isEmpty(profile.dsn)
                        && !TextUtils.isEmpty(profile.url) && !TextUtils.isEmpty(profile.client_id) && !TextUtils.isEmpty(profile.client_secert);
                // Callers must check for null: an incomplete profile is still a success.
                callback.onSuccess(complete ? profile : null);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    public void getAccountStatus(AmazonRequestAction.IAmazonLoginCallback callback) {
        if (deviceItem == null) {
            // -1 stands for "no HTTP status", as in AmazonRequestAction.getUserInfo.
            callback.onFailed(-1, new Exception("no speaker"));
            return;
        }
        AmazonRequestAction.getUserInfo(deviceItem, "ALEXA", callback);
    }

    /** Signs the speaker out of Alexa; only the body "OK" counts as done. */
    public void logoutAccout(IOkHttpRequestCallback callback) {
        if (noDevice(callback)) return;
        AmazonRequestAction.command(deviceItem, "alexaLogout", new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                OkHttpResponseItem response = (OkHttpResponseItem) o;
                // An empty or different body, even with HTTP 200, is treated as a failure.
                if (TextUtils.equals(response.bodyText, "OK")) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Exception("alexaLogout: " + response.bodyText));
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Reports onError at most once and tells the caller whether to stop.
     */
    private boolean noDevice(IOkHttpRequestCallback callback) {
        if (deviceItem == null) {
            callback.onError(new Exception("no speaker"));
        }
        return deviceItem == null;
    }
}
