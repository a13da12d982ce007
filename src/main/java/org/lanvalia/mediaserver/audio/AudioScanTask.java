/*
 * Walks a directory tree on its own thread, collects files whose extension AudioFileTypeManager
 * accepts, and hands the list to a listener when done. The constructor clones the scan condition
 * and fires onScanStart on the calling thread. Run then performs the recursive scanFiles walk and
 * fires onScanCompleted. A static flag lets only one task scan at a time.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.LinkedList;

public class AudioScanTask extends Thread {
	/**
	 * Shared by every task; a run that finds it set returns without scanning or calling the
	 * listener.
	 */
	public static boolean g_bRunning = false;

	private AudioScanCondition scanCondition;
	private IAudioScanListener scanListener;
	
	private LinkedList<File> scanResults;
	
	public AudioScanTask(AudioScanCondition scanCondition, IAudioScanListener scanListener) throws IllegalArgumentException {
		super();
		
		if(scanCondition == null) {
			throw new IllegalArgumentException(" AudioScanCondition is null");
		}

		try {
			// The private copy keeps later changes to the caller's condition out of this scan.
			this.scanCondition = (AudioScanCondition) scanCondition.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(" AudioScanCondition can not be cloned");
		}
		
		this.scanResults = new LinkedList<File>();
		this.scanListener = scanListener;
		if(this.scanListener != null) {
			this.scanListener.onScanStart();
		}
	}

	private void scanFiles(final File currentFile, boolean controlDepth, int maxDepth) {
		if(currentFile == null) {
			return;
		}
		
		if(currentFile.isDirectory()) {
			// Depth is the number of "/"-separated segments, counting the empty one before the
			// leading slash: "/storage/emulated/0" splits into 4. Any segment starting with "."
			// marks the directory as hidden, and it is skipped along with everything below it.
			String[] path = currentFile.getAbsolutePath().split("/");
			boolean inHiddenDir = false;
			for (String name : path) {
				if (inHiddenDir = name.startsWith(".")) {
					break;
				}
			}

			if (inHiddenDir) {
				//不扫描 . 开头的隐藏目录下的文件
				return;
			}
			
			if(controlDepth) {
				// With maxDepth 6, a directory whose path has 7 or more segments is neither listed
				// nor descended into.
				if(path.length > maxDepth) {
					return;
				}
				
				File[] children = currentFile.listFiles();
				if(children != null) {
					for(File child : children) {
						scanFiles(child, controlDepth, maxDepth);
					}
				}
			} else {
				File[] children = currentFile.listFiles();
				if(children != null) {
					for (File child : children) {
						scanFiles(child, controlDepth, maxDepth);
					}
				}
			}
		} else {
			String absFilePath = currentFile.getAbsolutePath();
			int i = absFilePath.lastIndexOf(".");
			if (i != -1) {
				// The extension keeps its dot, for example ".mp3", and the substring match in
				// isSupportedMimeType still accepts it.
				String ext = absFilePath.substring(i).toLowerCase();
				if(AudioFileTypeManager.isSupportedMimeType(ext)) {
					scanResults.add(currentFile);
				}
			}
		}
	}

	@Override
	public void run() {
		super.run();
		
		if(g_bRunning) {
			return;
		}
		
		g_bRunning = true;
		
		scanFiles(scanCondition.getRootFile(), scanCondition.isControlDepth(), scanCondition.getMaxDepth());
		if(scanListener != null) {
			scanListener.onScanCompleted(scanResults);
		}
		
		g_bRunning = false;
	}
}
