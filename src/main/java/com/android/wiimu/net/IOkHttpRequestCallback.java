package com.android.wiimu.net;

/**
 * Empty ResultCallback: both outcome methods do nothing, so results and errors are discarded.
 */
public class IOkHttpRequestCallback extends OkHttpUtils.ResultCallback {

    public IOkHttpRequestCallback() {
    }

    @Override
    public void onFailure(Exception e) {
    }

    @Override
    public void onSuccess(OkHttpResponseItem item) {

    }
}
