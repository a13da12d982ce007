/*
 * Checks the device-manager bridge methods that open the app whose package is ALEXA, or its store
 * page. While the package has no activity, opening starts nothing, and skip and download start a
 * view of the store URL. Once an activity with a launcher filter exists, opening and skipping both
 * start that activity.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.velsanor.example.JsSide;

import org.junit.Test;

public class AlexaAppTest extends JsSide {
    private static final String ALEXA = "com.amazon.dee.app";
    private static final String DEVICES = "LPDeviceManagerRN";

    /**
     * Takes the activity started by the call from the shadow application; one started from the
     * application context must carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Intent started(String method) throws Exception {
        call(DEVICES, method);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Test
    public void opensTheAlexaAppOrItsStorePage() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=" + ALEXA;
        // hasInstalledAlexa answers 0 before the package has a launcher activity, and 1 after.
        assertEquals(0, call(DEVICES, "hasInstalledAlexa")[0]);
        assertNull(started("openAlexaApp"));
        assertEquals(store, started("skipAlexaApp").getDataString());
        assertEquals(store, started("downloadAlexaApp").getDataString());

        ComponentName main = new ComponentName(ALEXA, ALEXA + ".Main");
        // Both the activity and a MAIN/LAUNCHER filter are registered, so a launch-intent lookup
        // for the package can resolve it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertEquals(1, call(DEVICES, "hasInstalledAlexa")[0]);
        assertEquals(main, started("openAlexaApp").getComponent());
        assertEquals(main, started("skipAlexaApp").getComponent());
    }
}
