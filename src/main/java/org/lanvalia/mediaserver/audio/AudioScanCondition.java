/*
 * Holds the root directory and depth limit for an audio scan, and offers static helpers that
 * rename an existing file so that it gets an mp3 extension.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class AudioScanCondition implements Cloneable {
	/**
	 * 需扫描的文件根目录
	 */
	private File rootFile;
	/**
	 * 是否限制扫描深度
	 */
	private boolean controlDepth;

	/**
	 * 最大扫描深度
	 */
	private int maxDepth;
	
	public AudioScanCondition(File rootFile, boolean controlDepth, int maxDepth) throws IllegalArgumentException {
		this.rootFile = rootFile;
		this.controlDepth = controlDepth;
		this.maxDepth = maxDepth;
		
		// A null root throws, so getRootFile on a constructed object never returns null.
		if(null == rootFile) {
			throw new IllegalArgumentException("File( rootFile ) is null");
		} 
	}

	public static void rename(File src, File dst) {
		if (src.exists()) {
			src.renameTo(dst);
		}
	}

	/**
	 * Keeps everything up to and including the last dot of the absolute path and appends "mp3", so
	 * "/music/a.ape" becomes "/music/a.mp3". Returns that target even if the rename did not
	 * happen, and returns null for a missing file or a path without a dot.
	 */
	public static File rename2Mp3(File audio) {
		if (!audio.exists()) {
			return null;
		}
		File mp3 = null;
		String audioAbsPath = audio.getAbsolutePath();
		int i = audioAbsPath.lastIndexOf(".");
		if (i != -1) {
			mp3 = new File(audioAbsPath.substring(0, i + 1) + "mp3");
			rename(audio, mp3);
		}
		return mp3;
	}
	
	/**
	 * Object.clone makes a shallow copy, so the copy refers to the same root File.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		return super.clone();
	}
	
	public int getMaxDepth() {
		return maxDepth;
	}
	
	public File getRootFile() {
		return rootFile;
	}
	
	public boolean isControlDepth() {
		return controlDepth;
	}
}
