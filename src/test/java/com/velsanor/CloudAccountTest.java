/*
 * Tests account sign-in, token handling and account deletion through the account bridge, against a
 * cloud server process with one bridge. After sign-in, the bridge's device list and then its
 * shadow with the handsets reach JS as list-change events, and the phone appears in the account's
 * device list. A stored access token is reused only while it is less than an hour old. Each test
 * first points the phone at the cloud; afterwards the account state and any RxJava scheduler hook
 * are reset.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.velsanor.cloud.IOTLocalPreference;
import com.velsanor.example.Cloud;
import com.velsanor.manager.DeviceMQTTManager;
import com.velsanor.example.HostApplication;
import com.velsanor.example.JsSide;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Job 11 (account sign-in) and 12 (delete the account) against a cloud stand-in with its bridge. */
public class CloudAccountTest extends JsSide {
    private static final String IP = "127.0.0.60";
    private static String bridge;

    @BeforeClass
    public static void cloud() throws Exception {
        bridge = StandIns.cloud(IP, Cloud.DEFAULT_USER, "Hall");
    }

    @Before
    public void pointAtCloud() {
        Cloud.use(IP);
    }

    @After
    public void forget() {
        Cloud.reset();
        // RxJavaPlugins.reset drops the io-scheduler hook set by the refresh test, so later tests
        // use real schedulers.
        RxJavaPlugins.reset();
    }

    private Object signIn() throws Exception {
        // Signs in with an empty argument; the first answer element is the result code.
        return call("LPAlexaAccountRN", "LPAlexaSignIn", "")[0];
    }

    @Test
    public void signInRegistersPhoneAndConnectsMqtt() throws Exception {
        assertEquals(0, signIn());
        assertEquals("Stand-in User", call("LPAlexaAccountRN", "LPGetAlexaUserName")[0]);
        // registered, connected: the bridge's list and then its shadow with the handsets reach JS
        assertTrue(Cloud.awaitShadow(this, () -> events("LPCloudDeviceListChangeNotify").toString().contains("Handset 2")));
        assertTrue(events("LPCloudDeviceListChangeNotify").toString().contains(bridge));
        // The token check answers 0 while signed in and 2 after sign-out.
        assertEquals(0, call("LPAlexaAccountRN", "LPAlexaCheckToken")[0]);
        assertEquals(0, call("LPAlexaAccountRN", "LPAlexaSignOut")[0]);
        assertEquals(2, call("LPAlexaAccountRN", "LPAlexaCheckToken")[0]);
    }

    @Test
    public void cancelledSignInAnswers2AndKeepsNoAccount() throws Exception {
        // Makes the next sign-in report a cancellation.
        AuthorizationManager.nextSignInCancelled = true;
        assertEquals(2, signIn());
        assertEquals("", call("LPAlexaAccountRN", "LPGetAlexaUserName")[0]);
        assertNull(HostApplication.lwaService);
    }

    @Test
    public void lwaServiceRefreshesTheTokenAfterAnHour() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every io scheduler becomes the TestScheduler, so the refresh timer fires only when the
        // test advances the clock.
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        assertEquals(0, signIn());
        String first = IOTLocalPreference.Companion.getAccessToken();
        // A new token is set before time passes, so a refresh shows as a change of the stored
        // token.
        AuthorizationManager.accessToken = AuthorizationManager.freshToken(); // LWA renews the token it holds
        clock.advanceTimeBy(59, TimeUnit.MINUTES);
        // Runs the main looper for 1 s on a condition that never holds, so any work due at 59
        // minutes has run before the check that nothing changed.
        idleUntil(1, () -> false);
        assertEquals(first, IOTLocalPreference.Companion.getAccessToken());
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        // At 60 minutes the stored token must become the renewed one.
        assertTrue(idleUntil(5, () -> AuthorizationManager.accessToken.equals(IOTLocalPreference.Companion.getAccessToken())));
    }

    @Test
    public void storedTokenIsReusedWithinTheHourOnly() throws Exception {
        String stored = "Atza|" + Cloud.DEFAULT_USER + "|stored";
        IOTLocalPreference.Companion.setClientId("standin-project-client");
        IOTLocalPreference.Companion.setAccessToken(stored);
        // 59 minutes old is within the hour, so the next cloud call uses the stored token as it
        // is.
        IOTLocalPreference.Companion.setAccountSaveTime(System.currentTimeMillis() - 59 * 60_000L);
        Cloud.use(IP);
        assertTrue(String.valueOf(call("LPDeviceManagerRN", "LPGetCloudDevicelist")[0]).contains(bridge));
        assertEquals(stored, IOTLocalPreference.Companion.getAccessToken());
        // Exactly 60 minutes old counts as expired: the next cloud call gets a new token from LWA
        // and stores it.
        IOTLocalPreference.Companion.setAccountSaveTime(System.currentTimeMillis() - 60 * 60_000L);
        assertTrue(String.valueOf(call("LPDeviceManagerRN", "LPGetCloudDevicelist")[0]).contains(bridge));
        assertNotEquals(stored, IOTLocalPreference.Companion.getAccessToken());
        assertEquals(AuthorizationManager.accessToken, IOTLocalPreference.Companion.getAccessToken());
    }

    @Test
    public void deleteUserResetsTheCloudAccountAndWipesLocalData() throws Exception {
        AuthorizationManager.userId = "amzn1.account.STANDINLEAVER";
        AuthorizationManager.userName = "Leaver";
        assertEquals(0, signIn());
        String token = AuthorizationManager.accessToken;
        String phones = "{\"deviceGroupName\":\"APP\"}";
        // The phone's registration is queried only once its MQTT connection is up.
        assertTrue(idleUntil(20, () -> DeviceMQTTManager.INSTANCE.isPhoneConnected()));
        // Posting the APP device group to /device/list with the account's token lists the phone as
        // an Android device.
        assertTrue(Cloud.post(IP, "/device/list", token, phones).contains("\"deviceTypeId\":\"Android\""));
        assertEquals(0, call("LPAlexaAccountRN", "LPDeleteUser")[0]);
        // After deletion the same query no longer lists the phone, and the local user name and
        // token are emptied.
        assertFalse(Cloud.post(IP, "/device/list", token, phones).contains("Android"));
        assertEquals("", call("LPAlexaAccountRN", "LPGetAlexaUserName")[0]);
        assertEquals("", IOTLocalPreference.Companion.getAccessToken());
    }
}
