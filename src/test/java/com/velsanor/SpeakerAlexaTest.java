package com.velsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.velsanor.alexa.ui.AlexaLoginActivity;
import com.velsanor.example.JsSide;
import com.velsanor.manager.CommonDeviceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIns;

/** Jobs 5 and 6 on the LAN route: JS names a speaker found on the LAN (its nativeUUID) and the app asks the speaker. */
public class SpeakerAlexaTest extends JsSide {
    private static final String DEVICES = "LPDeviceManagerRN";
    private static final String IP = "127.0.0.50";
    private static final String DEN = "{\"nativeUUID\":\"5A5A5A5A000040008000000000000050\"}";
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    @BeforeClass
    public static void speaker() throws Exception {
        StandIns.speaker(IP, "Den", "5a5a5a5a-0000-4000-8000-000000000050");
    }

    @Before
    public void found() throws Exception {
        assertTrue("speaker not found", idleUntil(20, () -> {
            for (DeviceItem item : WiimuUpnpDeviceManager.me().getAllDevices()) {
                if (IP.equals(item.getDevStatus().getIP())) return true;
            }
            return false;
        }));
    }

    @Override
    protected void answered(String method, Object[] args) {
        answers.put(method, args);
    }

    private Object[] den(String method, Object... more) throws Exception {
        Object[] args = new Object[more.length + 1];
        args[0] = new JSONObject(DEN);
        System.arraycopy(more, 0, args, 1, more.length);
        return call(DEVICES, method, args);
    }

    private static String speakerSays(String command) throws Exception {
        try (InputStream in = new URL("http://" + IP + "/httpapi.asp?command=" + command).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
        assertNull(den("LPDeviceLoginAlexa"));
        AlexaLoginActivity screen = signIn("ANspent");
        assertNotNull(screen);
        assertTrue(idleUntil(10, () -> answers.containsKey("LPDeviceLoginAlexa")));
        assertArrayEquals(new Object[]{1}, answers.get("LPDeviceLoginAlexa"));
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{1}, den("LPDeviceAlexaAccountState"));
    }

    @Test
    public void aNamedSpeakerTakesTheLanRouteElseTheCloudDevice() throws Exception {
        call(DEVICES, "LPSetSelectedCloudDevice", new JSONObject("{\"deviceUid\":\"standin-bridge-50\",\"deviceName\":\"Bridge\"}"));
        speakerSays("setAlexaLanguage:en-GB");
        assertArrayEquals(new Object[]{0, "en-GB"}, den("LPGetDeviceAlexaLanguage"));
        assertArrayEquals(new Object[]{1}, den("LPDeviceAlexaAccountState"));
        // no speaker named: the selected cloud device answers, from what its shadow reported (nothing yet)
        assertArrayEquals(new Object[]{1, "alexa state == null"}, call(DEVICES, "LPGetDeviceAlexaLanguage", new JSONObject()));
        assertArrayEquals(new Object[]{2}, call(DEVICES, "LPDeviceAlexaAccountState", new JSONObject()));
        CommonDeviceManager.Companion.setCurrentDevice(null);
    }
}
