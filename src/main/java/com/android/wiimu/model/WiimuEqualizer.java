/*
 * Equalizer presets; the ordinal is the only numeric value.
 */
package com.android.wiimu.model;

import com.velsanor.mqtt.NotProguard;

@NotProguard
public enum WiimuEqualizer {

	wiimu_eq_mode_null, wiimu_eq_mode_classic, wiimu_eq_mode_popular, wiimu_eq_mode_jazzy, wiimu_eq_mode_vocal

}
