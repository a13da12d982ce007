/*
 * Maps left, right or stereo box output to its integer code: 0, 1 or 2.
 */
package com.android.wiimu.model;

import com.velsanor.mqtt.NotProguard;

@NotProguard
public enum WiimuBoxChannel {

	wiimu_channel_stereo(0), wiimu_channel_left(1), wiimu_channel_right(2);

	private WiimuBoxChannel(int channel) {
		this.channel = channel;
	}

	int channel;

	public int toInt() {
		return channel;
	}

}
