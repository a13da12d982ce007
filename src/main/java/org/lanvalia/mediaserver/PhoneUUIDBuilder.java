package org.lanvalia.mediaserver;

import android.os.Build;
import android.provider.Settings;

import com.android.wiimu.app.WiimuUpnpApplication;

import java.util.UUID;

public class PhoneUUIDBuilder {

	/**
	 * A name-based UUID of this phone: its build identity plus ANDROID_ID once the application
	 * exists, so it stays the same across runs and differs between phones of one model.
	 */
	public static String uuidBuild() {
		// The ANDROID_ID lookup needs a content resolver, so it is skipped until the application
		// instance exists.
		String androidId = null;
		if (WiimuUpnpApplication.instance != null) {
			androidId = Settings.Secure.getString(WiimuUpnpApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// With no application, androidId is null and the seed ends in "null", so that UUID differs
		// from later ones.
		String seed = Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.DEVICE + Build.BOARD + Build.HARDWARE + Build.PRODUCT + androidId;
		// A version 3 (MD5) UUID: the same seed always gives the same UUID.
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
	}
}
