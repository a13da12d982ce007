/*
 * Receives each task's outcome: the body text on status 200, otherwise the error.
 */
package com.android.wiimu.net;

public interface HttpResponseHandler {
    void onSuccess(String response);

    void onFailure(Throwable errorResponse);
}
