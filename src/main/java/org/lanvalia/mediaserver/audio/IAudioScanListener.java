package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.List;

/**
 * Progress of an AudioScanTask; onScanCompleted gets the audio files found.
 */
public interface IAudioScanListener {
	void onScanStart();

	/**
	 * currentFile is the file the scan is at when this is called.
	 */
	void onScanning(File currentFile);

	void onScanCompleted(List<File> fileList);
}
