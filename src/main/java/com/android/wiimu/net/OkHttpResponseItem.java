/*
 * Carries a status code, OkHttp headers and the raw body bytes; code starts at 200 until assigned.
 */
package com.android.wiimu.net;

import java.io.Serializable;

import okhttp3.Headers;

public class OkHttpResponseItem implements Serializable {
    public int code = 200;
    public Headers headers;
    public byte[] bytes;

    @Override
    public String toString() {
        return "[" +
                "code:" + code +
                ", headers:" + headers.toString() +
                ']';
    }
}
