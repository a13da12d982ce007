package com.zentalia.statisticslibrary.model;

import java.util.Map;

public interface OnUpLoadLogListener {
    /** Gets the confirmationID and downloadUrl of the uploaded log. */
    void onSuccess(Map<String, String> result);

    /**
     * Receives the exception that ended the log upload.
     */
    void onFaile(Exception exception);
}
