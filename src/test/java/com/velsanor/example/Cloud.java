package com.velsanor.example;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.velsanor.cloud.IOTLocalPreference;
import com.velsanor.cloud.IotRequestManager;
import com.velsanor.local.util.LocalPreference;
import com.velsanor.lwa.LWAServiceManager;
import com.velsanor.manager.CommonDeviceManager;
import com.velsanor.manager.DeviceMQTTManager;
import com.velsanor.mqtt.IotDeviceManager;
import com.velsanor.mqtt.MqttHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * For the console and the tests: points the app at a cloud stand-in by its setting, as a run does, and lets the next
 * app in the same JVM start as a fresh process would (the app's managers and preference classes are singletons that
 * outlive each test's app).
 */
public final class Cloud {
    public static final String DEFAULT_USER = AuthorizationManager.userId;
    public static final String DEFAULT_NAME = AuthorizationManager.userName;

    private Cloud() {
    }

    /** Seeds iot_api_server with the stand-in at ip; the request manager reads it as at its first use. */
    public static void use(String ip) {
        IOTLocalPreference.Companion.setApiServer("http://" + ip + ":8080");
        IotRequestManager.Companion.getInstance().setConnectionConfig(null, null, null);
    }

    /** Leaves the app as an earlier session that signed in would: the project's client id, the user and a fresh token. */
    public static void keepSignIn() {
        IOTLocalPreference.Companion.setClientId("standin-project-client");
        IOTLocalPreference.Companion.setAccountUsername(AuthorizationManager.userName);
        IOTLocalPreference.Companion.setAccountUserId(AuthorizationManager.userId);
        IOTLocalPreference.Companion.setAccessToken(AuthorizationManager.accessToken);
        IotRequestManager.Companion.getInstance().setConnectionConfig(null, null, null);
    }

    /** Ends the MQTT connection and forgets what the last app held in memory; the stand-in user signs in again. */
    public static void reset() {
        MqttHelper.INSTANCE.disconnect();
        // the preference classes keep the first app's preferences for the JVM's life
        IOTLocalPreference.Companion.clearAll();
        LocalPreference.Companion.clearPreferences();
        DeviceMQTTManager.INSTANCE.setPhoneConnected(false);
        DeviceMQTTManager.INSTANCE.setCachedUuid(null);
        IotDeviceManager.INSTANCE.getCurrentDevices().clear();
        IotDeviceManager.INSTANCE.getAlexaMap().clear();
        CommonDeviceManager.Companion.setCurrentDevice(null);
        LWAServiceManager.resetInstance();
        AuthorizationManager.userId = DEFAULT_USER;
        AuthorizationManager.userName = DEFAULT_NAME;
        AuthorizationManager.accessToken = AuthorizationManager.freshToken();
        AuthorizationManager.nextSignInCancelled = false;
        AuthorizationManager.nextSignInError = null;
    }

    /**
     * Waits until the bridge's shadow (its handsets) has reached JS. The app asks for it once MQTT is up; should that
     * answer be missed, JS showing the list again asks anew, as here every 5 s.
     */
    public static boolean awaitShadow(JsSide js, BooleanSupplier seen) throws Exception {
        for (int i = 0; i < 4; i++) {
            if (JsSide.idleUntil(5, seen)) return true;
            js.call("LPDeviceManagerRN", "LPGetCloudDevicelist");
        }
        return false;
    }

    /** Posts a JSON body to the cloud stand-in at ip with a user's token, as the app does; returns the reply. */
    public static String post(String ip, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + ":8080" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("clientId", "standin-project-client");
        c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }
}
