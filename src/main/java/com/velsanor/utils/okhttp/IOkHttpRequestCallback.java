/*
 * A ResultCallback that ignores both success and error outcomes.
 */
package com.velsanor.utils.okhttp;

public class IOkHttpRequestCallback extends HttpRequestUtils.ResultCallback {
    @Override
    public void onSuccess(Object response) {

    }

    @Override
    public void onError(Exception e) {

    }
}
