/*
 * Callback of StatisticModel.initDevice: onSuccess gets the parsed reply on a 2xx answer, and
 * onError gets the exception text or the HTTP code otherwise.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.DeviceBackData;

public interface OnUpDeviceListener {
    void onError(String errorMsg);

    void onSuccess(DeviceBackData deviceBackData);
}
