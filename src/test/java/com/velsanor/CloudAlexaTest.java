/*
 * Drives the Alexa account-state, sign-in, sign-out and language calls of LPDeviceManagerRN
 * against a bridge reached through the cloud, not the LAN. The class setup starts one cloud server
 * that holds a bridge. Before each test, the app is pointed at that server and signs in. The test
 * then waits until a device-list event names a handset, which shows the bridge's shadow has
 * reached JS. After each test, forget() resets the cloud state. Some answers come later, so tests
 * catch them in AtomicReferences and poll with idleUntil.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.velsanor.example.Browser;
import com.velsanor.example.Cloud;
import com.velsanor.example.JsSide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/** Jobs 5 and 6 on the cloud route: the bridge's Alexa account and language through its shadow. */
public class CloudAlexaTest extends JsSide {
    private static final String IP = "127.0.0.65";
    /** A device map without nativeUUID: the selected cloud device. */
    private static final JSONObject CLOUD_DEVICE = new JSONObject();

    @BeforeClass
    public static void cloud() throws Exception {
        StandIns.cloud(IP, Cloud.DEFAULT_USER, "Lounge");
    }

    @Before
    public void signedInWithShadow() throws Exception {
        Cloud.use(IP);
        assertEquals(0, call("LPAlexaAccountRN", "LPAlexaSignIn", "")[0]);
        // The handset entry appears only once the shadow has reached JS, so later state and
        // language calls read the bridge's reported values.
        assertTrue(Cloud.awaitShadow(this, () -> events("LPCloudDeviceListChangeNotify").toString().contains("\"deviceType\":\"handset\"")));
    }

    @After
    public void forget() {
        Cloud.reset();
    }

    private Object state() throws Exception {
        return call("LPDeviceManagerRN", "LPDeviceAlexaAccountState", CLOUD_DEVICE)[0];
    }

    /** Starts LPDeviceLoginAlexa, whose answer comes only once the sign-in screen is done. */
    private AtomicReference<Object[]> startLogin() {
        // call() cannot wait for this answer, so the module method is invoked directly with a
        // Callback that stores its arguments; null in the reference means there is no answer yet.
        AtomicReference<Object[]> answer = new AtomicReference<>();
        ((LPDeviceManagerRN) modules.get("LPDeviceManagerRN")).LPDeviceLoginAlexa(new WritableNativeMap(), (Callback) answer::set);
        return answer;
    }

    @Test
    public void loginWithCodeThenLogout() throws Exception {
        assertEquals(1, state());
        AtomicReference<Object[]> answer = startLogin();
        assertTrue(Browser.screen() != null);
        // the screen asks Amazon for the bridge's profile (its product and serial)
        assertTrue(Browser.page(), Browser.page().contains("client_id=amzn1.application-oa2-client.standin")
                && Browser.page().contains("StandinBridge"));
        // The sign-in page redirects back with an authorization code, and that lets the pending
        // login answer.
        Browser.redirectWithCode("ANcodeFromAmazon");
        assertTrue(idleUntil(10, () -> answer.get() != null));
        // The login answers the string "0", but the state call answers the integer 0, so the two
        // checks compare different types.
        assertEquals("0", answer.get()[0]);
        // The state turns to 0 only after the sign-in reaches the bridge, so it is polled. An
        // exception while polling counts as not yet.
        assertTrue(idleUntil(5, () -> {
            try {
                return Integer.valueOf(0).equals(state());
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("0", call("LPDeviceManagerRN", "LPDeviceLogoutAlexa", CLOUD_DEVICE)[0]);
        // The condition is never true, so the app simply idles for the full limit and the logout
        // has time to reach the bridge before the state is read again.
        idleUntil(2, () -> false);
        assertEquals(1, state());
    }

    @Test
    public void loginScreenClosedWithoutCodeAnswers1() throws Exception {
        AtomicReference<Object[]> answer = startLogin();
        Browser.close();
        assertTrue(idleUntil(5, () -> answer.get() != null));
        // Closing the screen without a code answers the integer 1 and leaves the state at 1,
        // signed out.
        assertEquals(1, answer.get()[0]);
        assertEquals(1, state());
    }

    @Test
    public void languageReadAndSet() throws Exception {
        // The answer is the status followed by the language: 0 and the en-US the shadow reports.
        assertEquals("[0, en-US]", java.util.Arrays.toString(call("LPDeviceManagerRN", "LPGetDeviceAlexaLanguage", CLOUD_DEVICE)));
        assertEquals("0", call("LPDeviceManagerRN", "LPDeviceAlexaLanguageSet", CLOUD_DEVICE, "de-DE")[0]);
        // The new language shows up only after the bridge reports it back, so the second answer
        // value is polled until it reads de-DE.
        assertTrue(idleUntil(5, () -> {
            try {
                return "de-DE".equals(call("LPDeviceManagerRN", "LPGetDeviceAlexaLanguage", CLOUD_DEVICE)[1]);
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
