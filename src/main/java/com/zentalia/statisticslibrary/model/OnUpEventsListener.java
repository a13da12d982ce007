package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.EventBackData;

import java.util.List;

public interface OnUpEventsListener {
    /**
     * This is not called for 401, which goes to onExpire with the same list.
     */
    void onError(String errorMsg);

    /** The server no longer knows the device: register again, then resend. */
    void onExpire(List<String> retry);

    void onSuccess(EventBackData eventBackData);
}
