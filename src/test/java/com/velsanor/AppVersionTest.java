/*
 * Checks that LPAppVersion answers the package's current versionName, read afresh on each call:
 * after the shadow package info is changed, the next call returns the new value.
 */
package com.velsanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.velsanor.example.JsSide;

import org.junit.Test;

public class AppVersionTest extends JsSide {

    @Test
    public void answersThePackagesVersionName() throws Exception {
        assertEquals("1.0.7720", call("LPAlexaAccountRN", "LPAppVersion")[0]);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.4";
        assertEquals("2.3.4", call("LPAlexaAccountRN", "LPAppVersion")[0]);
    }
}
