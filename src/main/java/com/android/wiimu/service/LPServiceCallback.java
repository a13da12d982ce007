/*
 * Receives each device that the browse listener adds or removes.
 */
package com.android.wiimu.service;

import com.android.wiimu.model.DeviceItem;

public interface LPServiceCallback {

	void LPServiceAdd(DeviceItem device);

	void LPServiceRemove(DeviceItem device);
}
