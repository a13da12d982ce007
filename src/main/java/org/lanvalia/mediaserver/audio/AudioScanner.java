/*
 * Starts a background scan of the external storage root, then brings MediaStore in line with what
 * it found. New files are renamed where the device needs it and then inserted, and records whose
 * files are gone are removed.
 */
package org.lanvalia.mediaserver.audio;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 音频扫描类
 * 
 */
public class AudioScanner {
	/**
	 * 从外部存储根目录里找出音频文件,最大深度6
	 * 
	 * @param context
	 *            上下文
	 * @param scanCondition
	 *            扫描条件（未使用，总是扫描外部存储根目录）
	 * @param scanListener
	 *            扫描结果回调
	 */
	public static void scanAudios(final Context context, AudioScanCondition scanCondition, final IAudioScanListener scanListener) {
		File dir = Environment.getExternalStorageDirectory();
		// The passed condition is replaced, so every scan uses the storage root with a depth of 6.
		scanCondition = new AudioScanCondition(dir, true, 6);
		new AudioScanTask(scanCondition, new IAudioScanListener() {

			@Override
			public void onScanStart() {
			}

			@Override
			public void onScanning(File currentFile) {
				if (scanListener != null) {
					scanListener.onScanning(currentFile);
				}
			}

			@Override
			public void onScanCompleted(List<File> fileList) {
				// Runs on the scan thread; without a context, neither the media sync nor the
				// caller's onScanCompleted happens.
				if (context == null) {
					return;
				}

				for (File file : fileList) {
					int fileID = AudioUpdater.queryFileIDFromMediaDB(context, file);
					// Only files with no record yet are renamed and inserted; a null from
					// rename2Mp3 means the file had disappeared.
					if (fileID == -1) {
						File mp3 = AudioUpdater.rename2Mp3(file);
						if (mp3 != null) {
							AudioUpdater.addFile2MediaDB(context, mp3);
						}
					}
				}

				// 删除媒体库中已不存在的文件记录
				List<File> invalidFiles = AudioUpdater.queryFilesFromMediaDB(context);
				for (File invalidFile : invalidFiles) {
					// With true, a record is deleted only when its file no longer exists on disk.
					AudioUpdater.deleteFileFromMediaDB(context, invalidFile, true);
				}
				
				if (scanListener != null) {
					// The list still holds the paths as found, before any rename.
					scanListener.onScanCompleted(fileList);
				}
			}
		}).start();
	}
}
