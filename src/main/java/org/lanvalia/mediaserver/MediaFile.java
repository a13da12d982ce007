package org.lanvalia.mediaserver;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * A folder made through MediaStore, for storage the app may not write directly.
 */
public class MediaFile {
	private final ContentResolver contentResolver;
	private final File file;

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	/**
	 * Registers the folder and a temporary image inside it (deleted at once), which makes the
	 * media provider create the folder, as ImageSaveTask.copyImageByMedia does; then tries a plain
	 * mkdirs. Throws when the folder still does not exist or is a file.
	 */
	public boolean mkdir() throws IOException {
		// An existing folder skips MediaStore entirely, and an existing file falls through to the
		// throw.
		if (!file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
			contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
			values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath() + "/temp.jpg");
			Uri image = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert may return null, and then there is nothing to delete.
			if (image != null) {
				contentResolver.delete(image, null, null);
			}
			// The mkdirs result is ignored; the isDirectory check below decides the outcome.
			file.mkdirs();
		}
		if (!file.isDirectory()) {
			throw new IOException("Cannot create folder " + file.getAbsolutePath());
		}
		return true;
	}
}
