/*
 * Callback of StatisticModel.getUpLoadMessage: onSuccess gets the parsed reply and onFaile gets
 * the cause, both on an OkHttp thread.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.UpLoadMessage;

public interface OnGetUpLoadMessageListener {
    void onSuccess(UpLoadMessage upLoadMessage);

    void onFaile(Exception exception);
}
