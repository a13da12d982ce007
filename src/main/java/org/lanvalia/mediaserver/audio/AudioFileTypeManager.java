/*
 * Maps an audio file's extension to an "audio/..." string, and tests whether a type or extension
 * string names one of the audio formats in the constants. Both methods lowercase their input and
 * match by substring against the constants in a fixed order, so the first constant found wins.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class AudioFileTypeManager {
	static final String MP3 = "mp3";
	static final String ACC = "acc";
	static final String AAC = "aac";
	static final String APE = "ape";
	static final String OGG = "ogg";
	static final String M4A = "m4a";
	static final String FLAC = "flac";
	static final String WMA = "wma";
	static final String MPEG = "mpeg";
	static final String MP4 = "mp4";
	static final String WAV = "wav";
	static final String MONKEYS = "monkeys";
	
	public static String getMIMEType(File f) {
		String type = "*";
		String path = f.getAbsolutePath();
		int i = path.lastIndexOf(".");
		if(i != -1) {
			type = path.substring(i).toLowerCase();
			if(type.contains(MP3)) {
				type = MP3;
			} else if(type.contains(ACC)) {
				type = ACC;
			} else if(type.contains(AAC)) {
				type = AAC;
			} else if(type.contains(OGG)) {
				type = OGG;
			} else if(type.contains(M4A)) {
				type = M4A;
			} else if(type.contains(FLAC)) {
				type = FLAC;
			} else if(type.contains(APE)) {
				type = APE;
			} else if(type.contains(WMA)) {
				type = WMA;
			} else if(type.contains(MPEG)) {
				type = MPEG;
			} else if(type.contains(MP4)) {
				type = MP4;
			} else if(type.contains(WAV)) {
				type = WAV;
			} else if(type.contains(MONKEYS)) {
				type = MONKEYS;
			}
		}
		
		return "audio" + "/" + type;
	}
	
	/**
	 * Matching is by substring, so both "audio/mp3" and ".MP3" return true; null returns false.
	 */
	public static boolean isSupportedMimeType(String mimeType) {
		if(mimeType != null) {
			String type = mimeType.toLowerCase();
			if(type.contains(AAC)) { // 高级音频编码（Advanced Audio Coding）
				return true;
			} else if(type.contains(M4A)) {
				return true;
			} else if(type.contains(MP3)) {
				return true;
			} else if(type.contains(FLAC)) {
				return true;
			} else if(type.contains(APE)) {
				return true;
			} else if(type.contains(WMA)) {
				return true;
			} else if(type.contains(MPEG)) {
				return true;
			} else if(type.contains(MP4)) {
				return true;
			} else if(type.contains(OGG)) {
				return true;
			} else if(type.contains(WAV)) {
				return true;
			} else if(type.contains(MONKEYS)) {
				return true;
			} 
		}
		
		return false;
	}
}
