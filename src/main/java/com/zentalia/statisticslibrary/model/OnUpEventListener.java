package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

public interface OnUpEventListener {
    /**
     * This is not called for 401, which goes to onExpire instead.
     */
    void onError(String errorMsg);

    /** The server no longer knows the device: register again, then resend. */
    void onExpire(String retry);

    void onSuccess(EventBackData eventBackData);
}
