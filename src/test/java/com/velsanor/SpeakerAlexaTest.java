package com.velsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.velsanor.alexa.ui.AlexaLoginActivity;
import com.velsanor.example.Browser;
import com.velsanor.example.Cloud;
import com.velsanor.example.JsSide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIns;

/** Jobs 5 and 6 on the LAN route: JS names a speaker found on the LAN (its nativeUUID) and the app asks the speaker. */
public class SpeakerAlexaTest extends JsSide {
    private static final String DEVICES = "LPDeviceManagerRN";
    private static final String IP = "127.0.0.50";
    private static final String DEN = "{\"nativeUUID\":\"5A5A5A5A000040008000000000000050\"}";
    private static final String CLOUD = "127.0.0.55";
    private static final String ROUTE_CLOUD = "127.0.0.56";
    private static String routeBridge;
    /**
     * Answers that come after call() has returned, keyed by method. A later answer replaces an
     * earlier one.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    @BeforeClass
    public static void speaker() throws Exception {
        StandIns.speaker(IP, "Den", "5a5a5a5a-0000-4000-8000-000000000050");
        // One cloud for the LAN tests' sign-in, and one whose bridge becomes the cloud device in
        // the route test.
        StandIns.cloud(CLOUD, Cloud.DEFAULT_USER, "Porch");
        routeBridge = StandIns.cloud(ROUTE_CLOUD, Cloud.DEFAULT_USER, "Hall");
    }

    @After
    public void forget() {
        Cloud.reset();
    }

    @Before
    public void found() throws Exception {
        // the phone's user signed in to the app before
        Cloud.use(CLOUD);
        Cloud.keepSignIn();
        // found by this app's search (the SDK's device registry outlives each test's app)
        assertTrue("speaker not found", idleUntil(30, () -> events("LPDeviceListChangeNotify").toString().contains("\"ip\":\"" + IP + "\"")));
    }

    @Override
    protected void lateAnswer(String method, Object[] args) {
        // Keeps the late answers for the tests to wait on.
        answers.put(method, args);
    }

    private Object[] den(String method, Object... more) throws Exception {
        Object[] args = new Object[more.length + 1];
        args[0] = new JSONObject(DEN);
        System.arraycopy(more, 0, args, 1, more.length);
        return call(DEVICES, method, args);
    }

    /** JS asks to sign the speaker in (the answer comes later); the user signs in on the screen the app opens. */
    private AlexaLoginActivity signIn(String code) throws Exception {
        // No answer comes within the call; it arrives later through lateAnswer.
        assertNull(call(0, DEVICES, "LPDeviceLoginAlexa", new JSONObject(DEN)));
        AlexaLoginActivity screen = Browser.screen();
        Browser.redirectWithCode(code);
        return screen;
    }

    private static String speakerSays(String command) throws Exception {
        try (InputStream in = new URL("http://" + IP + "/httpapi.asp?command=" + command).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void alexaSignInThroughTheScreenThenOut() throws Exception {
        assertArrayEquals(new Object[]{1}, den("LPDeviceAlexaAccountState"));
        AlexaLoginActivity screen = signIn("ANden-" + System.nanoTime());
        assertNotNull(screen);
        assertTrue(idleUntil(20, () -> answers.containsKey("LPDeviceLoginAlexa")));
        assertArrayEquals(new Object[]{0}, answers.get("LPDeviceLoginAlexa"));
        // The sign-in screen closes itself once the speaker is signed in.
        assertTrue(screen.isFinishing());
        // registered with the cloud under its uuid, and the speaker got the IoT config the cloud issued
        String devices = Cloud.post(CLOUD, "/device/list", AuthorizationManager.accessToken, "{}");
        assertTrue(devices, devices.contains("\"deviceUid\":\"5A5A5A5A000040008000000000000050\""));
        assertTrue(speakerSays("getDebugInfo").contains("\"iot\":\"5A5A5A5A000040008000000000000050\""));
        assertArrayEquals(new Object[]{0}, den("LPDeviceAlexaAccountState"));

        assertArrayEquals(new Object[]{0}, den("LPDeviceLogoutAlexa"));
        assertArrayEquals(new Object[]{1}, den("LPDeviceAlexaAccountState"));
    }

    @Test
    public void alexaLanguageSetAndReadBack() throws Exception {
        assertArrayEquals(new Object[]{0}, den("LPDeviceAlexaLanguageSet", "de-DE"));
        assertEquals("de-DE", speakerSays("getAlexaLanguage"));
        assertArrayEquals(new Object[]{0, "de-DE"}, den("LPGetDeviceAlexaLanguage"));
    }

    @Test
    public void aCodeTheSpeakerRefusesEndsTheSignIn() throws Exception {
        // the code was redeemed already (another phone signed the speaker in with it, then out)
        speakerSays("setAlexaAuthCode:ANspent:http%3A%2F%2F" + IP + "%2Falexa");
        speakerSays("alexaLogout");
        AlexaLoginActivity screen = signIn("ANspent");
        assertNotNull(screen);
        assertTrue(idleUntil(10, () -> answers.containsKey("LPDeviceLoginAlexa")));
        // The refusal answers 1, closes the screen and leaves the speaker signed out.
        assertArrayEquals(new Object[]{1}, answers.get("LPDeviceLoginAlexa"));
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{1}, den("LPDeviceAlexaAccountState"));
    }

    @Test
    public void aNamedSpeakerTakesTheLanRouteElseTheCloudDevice() throws Exception {
        // signed in, the app's cloud device is the bridge; its shadow reports Alexa in en-US
        Cloud.use(ROUTE_CLOUD);
        assertEquals(0, call("LPAlexaAccountRN", "LPAlexaSignIn", "")[0]);
        assertTrue(idleUntil(20, () -> events("LPCurrentDeviceChangeNotify").toString().contains(routeBridge)));
        // The speaker gets a language other than the shadow's en-US, so each route's answer can be
        // told apart.
        speakerSays("setAlexaLanguage:en-GB");
        assertArrayEquals(new Object[]{0, "en-GB"}, den("LPGetDeviceAlexaLanguage"));
        // no speaker named: the cloud device answers
        assertTrue(idleUntil(20, () -> {
            try {
                return Arrays.equals(new Object[]{0, "en-US"}, call(DEVICES, "LPGetDeviceAlexaLanguage", new JSONObject()));
            } catch (Exception e) {
                return false;
            }
        }));
        // Reading through the cloud route left the speaker's own setting as it was.
        assertEquals("en-GB", speakerSays("getAlexaLanguage"));
    }
}
