/*
 * Reads and writes the device's MediaStore audio table for the scanner: it looks up a file's
 * record id by path, lists every recorded path, inserts a file, and deletes a record by id.
 * Deletion goes through queryFileIDFromMediaDB to find the id first. It also renames .ape files to
 * .mp3 on devices it identifies as Samsung, and .wma files on devices identified as Huawei, using
 * the manufacturer and model strings from Build.
 */
package org.lanvalia.mediaserver.audio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.log.LogUtil;

public class AudioUpdater {
	/**
	 * When true, the methods log their ContentValues, URIs, row counts and ids.
	 */
	static final boolean DBG = true;
	static final String TAG = "AudioUpdater";
	static final String Unknown = "";

	public static final String PhoneName = Build.MANUFACTURER;
	public static final String PhoneModel = Build.MODEL;

	/**
	 * A device matches if its manufacturer contains the name or its model starts with the prefix,
	 * ignoring case. Either test alone is enough, so isSamsung is true for any model starting with
	 * "GT".
	 */
	static final boolean isDestPhone(String expectName, String expectModel) {
		boolean result = PhoneName.toLowerCase().contains(expectName.toLowerCase());
		result = result || PhoneModel.toLowerCase().startsWith(expectModel.toLowerCase());
		return result;
	}

	public static boolean isHuawei() {
		return isDestPhone("HUAWEI", "HUAWEI");
	}

	public static boolean isSamsung() {
		return isDestPhone("samsung", "GT");
	}
	
	/**
	 * 把音频文件添加到媒体库
	 * 
	 * @param context
	 *            上下文
	 * @param audio
	 *            音频文件
	 * @return 插入后的Uri，失败时为null
	 */
	public static Uri addFile2MediaDB(Context context, File audio) {
		// Returns null without touching the database when either argument is null.
		if (audio == null || context == null) {
			return null;
		}

		context.getResources();
		ContentValues cv = new ContentValues();

		String filename = audio.getName();
		long current = System.currentTimeMillis();
		long lastModifyTime = audio.lastModified();
		Date now = new Date(current);

		String filetype = "0";
		cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, filetype);

		cv.put(MediaStore.Audio.AudioColumns.TITLE, filename);

		cv.put(MediaStore.Audio.AudioColumns.DATA, audio.getAbsolutePath());

		// MediaStore times are in seconds, so 1,700,000,000,123 ms is stored as 1,700,000,000.
		cv.put(MediaStore.Audio.AudioColumns.DATE_ADDED, (int) (current / 1000));

		cv.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, (int) (lastModifyTime / 1000));
		
		// The MIME type comes from the extension, for example "audio/mp3" for a .mp3 file.
		String mineType = AudioFileTypeManager.getMIMEType(audio);
		cv.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mineType);

		String ArtistName = Unknown;
		String AlbumName = Unknown;
		
		// Artist and album both get the Unknown constant; no tags are read from the file.
		cv.put(MediaStore.Audio.AudioColumns.ARTIST, ArtistName);
		cv.put(MediaStore.Audio.AudioColumns.ALBUM, AlbumName);
		if (DBG) {
			LogUtil.info(TAG, "RecorderMediaManager::addToMediaDB:: Inserting audio record: " + cv.toString());
		}

		ContentResolver resolver = context.getContentResolver();
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri newUri;
		if (DBG) {
			LogUtil.error(TAG, "RecorderMediaManager::addToMediaDB::ContentURI: " + base);
		}
		newUri = resolver.insert(base, cv);
		// A failed insert leads to a delete of any Files-table row with the same path, then a
		// second insert that carries only the path. The result of that second insert is returned,
		// and it may be null.
		if (newUri == null) {
			LogUtil.error(TAG, "RecorderMediaManager::addToMediaDB:: resolver.insert failure");
			// 插入失败时先删除已有记录，再只按路径重新插入
			String where = MediaStore.MediaColumns.DATA + "=?";
			String[] selectionArgs = new String[] { audio.getAbsolutePath() };
			Uri filesURI = MediaStore.Files.getContentUri("external");
			resolver.delete(filesURI, where, selectionArgs);

			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Files.FileColumns.DATA, audio.getAbsolutePath());
			newUri = resolver.insert(filesURI, contentValues);
		}
		return newUri;
	}

	/**
	 * Inserts the title, the add time in seconds, the MIME type and the path into the audio table.
	 * If the insert returns null, it looks the path up in the Files table and, when exactly one
	 * row matches, deletes that row by id and repeats the same insert. Zero or several matches
	 * leave the result null.
	 */
	private Uri addFile2MediaDBSupport4_3(Context context, File audio) {
		ContentValues cv = new ContentValues(4);
		// 标题
		String filename = audio.getName();
		String newPath = audio.getAbsolutePath();
		
		long current = System.currentTimeMillis();
		long lastModifyTime = audio.lastModified();
		Date now = new Date(current);
		
		cv.put(MediaStore.Audio.Media.TITLE, filename);
		cv.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

		String mineType = AudioFileTypeManager.getMIMEType(audio);
		cv.put(MediaStore.Audio.Media.MIME_TYPE, mineType);

		cv.put(MediaStore.Audio.Media.DATA, newPath);
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri newUri = context.getContentResolver().insert(base, cv);
		LogUtil.debug(TAG, "=refresh scan new file inserted audio uri=" + newUri);

		/**
		 * 如果抄到的值是null，则表示该path已经存在数据库里。所以这里先删掉，然后再重新插入。
		 */
		if (newUri == null) {
			Uri audioLib = MediaStore.Files.getContentUri("external");
			String[] columns = new String[] { MediaStore.Audio.AudioColumns._ID,
					MediaStore.Audio.AudioColumns.TITLE };
			
			String[] selectionArgs = new String[] { newPath };
			Cursor audioCursor = context.getContentResolver().query(
					audioLib, columns,
					MediaStore.MediaColumns.DATA + " = ?",
					selectionArgs, null);

			if (audioCursor.getCount() == 1) {
				audioCursor.moveToFirst();
				long id = audioCursor.getLong(audioCursor.getColumnIndex
						(MediaStore.Audio.AudioColumns._ID));
				String title = audioCursor.getString(audioCursor.getColumnIndex
						(MediaStore.Audio.AudioColumns.TITLE));

				
				audioCursor.close();

				Uri audioUri = MediaStore.Files.getContentUri("external", id);
				LogUtil.debug(TAG, "=refresh scan force audio uri2=" + audioUri);
				if (audioUri != null) {
					context.getContentResolver().delete(audioUri, null, null);
					newUri = context.getContentResolver().insert(base, cv);
				}
			}
		}
		return newUri;
	}
	
	/**
	 * 从媒体库删除文件记录
	 * 
	 * @param file
	 *            音频文件
	 * @param ifDestroyRecorder
	 *            为true时只在文件已不存在时删除
	 * @return 删除的记录数，失败时为-1
	 */
	public static int deleteFileFromMediaDB(Context context, File file, boolean ifDestroyRecorder) {
		if (file == null || context == null) {
			return -1;
		}
		
		// With ifDestroyRecorder true, an existing file keeps its record and -1 is returned, so
		// only a missing file's record is removed. With false, the record is removed either way.
		if(ifDestroyRecorder) {
			if (!file.exists()) {
				return deleteFromMediaDB(context, file);
			} else {
				return -1;
			}
		} else {
			return deleteFromMediaDB(context, file);
		}
	}
	
	/**
	 * 从媒体库删除文件记录
	 * 
	 * @param file
	 *            音频文件
	 * @return 删除的记录数，失败时为-1
	 */
	public static int deleteFromMediaDB(Context context, File file) {
		if (file == null || context == null) {
			return -1;
		}
		
		if (DBG) {
			LogUtil.info(TAG, "RecorderMediaManager::deleteFromMediaDB:: deleteFromMediaDB audio record: ");
		}

		ContentResolver resolver = context.getContentResolver();
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The id is found by exact path; when there is no record, -1 is returned without a delete
		// call.
		int fileID = queryFileIDFromMediaDB(context, file);
		if (fileID == -1) {
			return -1;
		}
		
		// The row URI is the audio content URI plus "/" and the id, so id 42 gives ".../42". The
		// result is the number of rows deleted.
		int result = resolver.delete(Uri.parse(base.toString() + "/" + fileID), null, null);
		if (DBG) {
			LogUtil.info(TAG, "RecorderMediaManager::deleteFromMediaDB::result=" + result);
		}

		return result;
	}

	/**
	 * @param file
	 *            待查询的文件
	 * @return 文件在媒体库的id 若id == -1则不存在。
	 */
	public static int queryFileIDFromMediaDB(Context context, File file) {
		if (file == null || context == null) {
			return -1;
		}
		ContentResolver resolver = context.getContentResolver();
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
		// The selection matches the stored path exactly, as given by getAbsolutePath.
		String selection = MediaStore.Audio.Media.DATA + "=?";
		String[] selectionArgs = { file.getAbsolutePath() };
		Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor result = resolver.query(contentUri, projection, selection, selectionArgs, null);

		if (DBG) {
			LogUtil.error(TAG, "RecorderMediaManager::queryFileIDFromMediaDB::COUNT=" + result.getCount() + "  ," + file.getAbsolutePath());
		}

		int id = -1;
		// Only the first row is read, so any further rows for the same path are ignored; with no
		// row, id stays -1.
		if (result.moveToFirst()) {
			id = result.getInt(result.getColumnIndex(MediaStore.Audio.Media._ID));
			if (DBG) {
				LogUtil.error(TAG, "RecorderMediaManager::queryFileIDFromMediaDB::FileID=" + id
						+ "  ," + file.getAbsolutePath());
			}
		}

		result.close();
		return id;
	}

	/**
	 * 从MediaDB中查询所有音频文件
	 * 
	 * @param context
	 *            上下文
	 * @return 媒体库中记录的音频文件
	 */
	public static List<File> queryFilesFromMediaDB(Context context) {
		// The list is empty, not null, when the context is null or the query returns no cursor.
		List<File> files = new ArrayList<File>();
		if (context == null) {
			return files;
		}
		
		ContentResolver resolver = context.getContentResolver();
		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { MediaStore.Audio.Media.DATA };
		String selection = null;
		String[] selectionArgs = null;
		Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor result = resolver.query(contentUri, projection, selection, selectionArgs, null);
		if (result != null) {
			while (result.moveToNext()) {
				String filePath = result.getString(result.getColumnIndex(MediaStore.Audio.Media.DATA));
				// Each record's DATA path becomes a File whether or not it still exists, which
				// lets the scanner find stale records.
				File file = new File(filePath);
				files.add(file);
				if (DBG) {
					LogUtil.error(TAG, "RecorderMediaManager::queryFileIDFromMediaDB::filePath=" + file.getAbsolutePath());
				}
			}
			result.close();
		}

		return files;
	}
	
	/**
	 * Tests the ending of the whole path without regard to case, so "/a/B.WMA" matches.
	 */
	private static boolean isExtWMA(String ext) {
		String extension = ext.toLowerCase();
		if (extension.endsWith(".wma")) {
			return true;
		}

		return false;
	}

	private static boolean isExtAPE(String ext) {
		String extension = ext.toLowerCase();
		if (extension.endsWith(".ape")) {
			return true;
		}

		return false;
	}
	
	/**
	 * 三星手机上把ape文件、华为手机上把wma文件重命名为mp3格式
	 * 
	 * @param origFile
	 *            原文件
	 */
	public static File rename2Mp3(File origFile) {
		if (!origFile.exists()) {
			return null;
		}

		String origAbsPath = origFile.getAbsolutePath();
		File result = null;

		// Samsung is checked first, so a device that passes both tests only gets .ape renamed. Any
		// other file, or any other device, comes back unchanged, and a missing file gives null.
		if (isSamsung()) {
			if (isExtAPE(origAbsPath)) {
				// The File returned here is the .mp3 target even if the rename failed.
				result = AudioScanCondition.rename2Mp3(origFile);
			} else {
				result = origFile;
			}
		} else if (isHuawei()) {
			if (isExtWMA(origAbsPath)) {
				result = AudioScanCondition.rename2Mp3(origFile);
			} else {
				result = origFile;
			}
		} else {
			result = origFile;
		}

		return result;
	}
}
