package org.lanvalia.mediaserver;

import android.os.Environment;

public class FileUtils {

	/**
	 * Path of the shared external storage root, where the media server keeps its picture cache.
	 */
	public static String getSDDirt() {
		// getAbsolutePath returns the path without a trailing separator.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
