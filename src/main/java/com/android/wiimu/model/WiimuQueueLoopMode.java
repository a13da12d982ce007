/*
 * Maps queue loop modes to integer codes 0 to 4, read through toInt.
 */
package com.android.wiimu.model;

import com.velsanor.mqtt.NotProguard;

@NotProguard
public enum WiimuQueueLoopMode {

	/**
	 * Codes follow declaration order: list repeat 0, single repeat 1, shuffle repeat 2, shuffle 3,
	 * list 4.
	 */
	wiimu_queue_listrepeat(0), wiimu_queue_singlerepeat(1), wiimu_queue_shufflerepeat(
			2), wiimu_queue_shuffle(3), wiimu_queue_list(4);

	int loopmode;

	private WiimuQueueLoopMode(int loopmode) {
		this.loopmode = loopmode;
	}

	public int toInt() {
		return loopmode;
	}
}
