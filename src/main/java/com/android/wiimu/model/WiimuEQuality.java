package com.android.wiimu.model;

/**
 * Declared from compressed up to lossless. Inserting a value shifts every later ordinal().
 */
public enum WiimuEQuality {

	// 压缩声音
	COMPRESS_DEFINITION,

	// 流畅声音
	FLUENCY_DEFINITION,

	// 高品质
	HIGH_DEFINITION,

	// 超高品质
	SUPER_DEFINITION,

	// 无损
	NONDESTRUCT_DEFINITION

}
